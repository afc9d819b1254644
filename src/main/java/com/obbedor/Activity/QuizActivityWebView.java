package com.obbedor.Activity;

import android.os.Bundle;

/**
 * Takes a quiz online on its web page, titled with the quiz's name.
 */
public class QuizActivityWebView extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitleText(getIntent().getStringExtra("quizName"));
    }
}
