package com.obbedor.Activity;

/**
 * Plays a lecture whose URL carries "::quizquestion" on its video.js web page.
 */
public class VideoJsActivityWebView extends WebViewActivity {
}
