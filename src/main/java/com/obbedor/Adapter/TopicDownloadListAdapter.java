/*
 * Backs a sticky-header list of lectures grouped by topic: each row shows one lecture with play,
 * download and remove controls, and each header shows its topic with download-all or remove-all
 * controls. The adapter holds two lists, one of TopicDetail and one of LectureDetail, each stored
 * as the first element of an outer list. Rows are lecture positions, and a header is resolved by
 * matching a lecture's containing topic id against the topic list. Download and remove requests go
 * out through the response interface given to the constructor. Play taps look the lecture up again
 * in the content database and start a viewer activity chosen from connectivity, download state and
 * lecture type. Both addTopicList and addLectureList must have been called before the list asks
 * for counts, items or views.
 */
package com.obbedor.Adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.Activity.PdfViewerActivity;
import com.obbedor.Activity.QuizActivityWebView;
import com.obbedor.Activity.VideoJsActivityWebView;
import com.obbedor.Activity.CamtasiaVideoActivity;
import com.obbedor.Activity.ViewStreamVideoActivity;
import com.obbedor.Activity.WebViewActivity;
import com.obbedor.R;
import com.obbedor.database.LectureDetail;
import com.obbedor.database.LectureType;
import com.obbedor.database.SupportedFile;
import com.obbedor.database.TopicDetail;
import com.obbedor.services.BELoginType;
import com.obbedor.services.BEUtils;
import com.obbedor.utility.CommonInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Extends the raw ArrayAdapter but overrides getCount and getItem to read the lecture list, so the
 * items stored through super.add are not what the rows display. StickyListHeadersAdapter adds the
 * header view and the header id that the sticky list uses to group rows under one header.
 */
public class TopicDownloadListAdapter extends ArrayAdapter implements StickyListHeadersAdapter {


    /**
     * Outer list whose first element is the whole List of TopicDetail. Only index 0 is read
     * anywhere in this class, so any later call to addTopicList adds an element that no method
     * here reads.
     */
    List topicList = new ArrayList();
    /**
     * Same shape as topicList but for LectureDetail. Index 0 supplies the row count, the row items
     * and the header ids, so its order is the on-screen order of lectures; lectures of one topic
     * need to sit next to each other to share a header.
     */
    List lectureList = new ArrayList();

    /**
     * Sent as the courseID extra to the video players started from a row.
     */
    int mModuleID;


    /**
     * Activity used to inflate headers, build the confirmation dialogs, show toasts and start
     * viewer activities; dialogs are built on it, so it needs to be an activity rather than an
     * application context.
     */
    Activity mCurrentActivity = null;

    /**
     * Receives every download and remove request from headers and rows; the adapter does no
     * downloading or deleting itself, and a null callback makes those buttons throw a
     * NullPointerException when tapped.
     */
    private TopicDownloadListAdapter_ResponseInterface mTopicDownloadListAdapter_ResponseInterface = null;

    /**
     * textViewResourceId only goes to ArrayAdapter; the row and header layouts are inflated from
     * fixed layout resources in getView and getHeaderView.
     */
    public TopicDownloadListAdapter(Context context, int textViewResourceId, Activity inActivity, int inModuleID, TopicDownloadListAdapter_ResponseInterface inTopicDownloadListAdapter_ResponseInterface) {
        super(context, textViewResourceId);

        this.mCurrentActivity = inActivity;
        this.mModuleID = inModuleID;
        this.mTopicDownloadListAdapter_ResponseInterface = inTopicDownloadListAdapter_ResponseInterface;
    }

    /**
     * Adds the list as a single item both to ArrayAdapter's own store and to topicList; with
     * ArrayAdapter's default notify-on-change, super.add also tells the attached list that its
     * data changed. The list reference is stored, so later changes to that list show on the next
     * redraw.
     */
    public void addTopicList(List list) {
        super.add(list);
        topicList.add(list);
    }

    /**
     * Same pattern for lectures; the first list added here decides getCount, getItem and
     * getHeaderId, and later lists are stored but not read.
     */
    public void addLectureList(List list) {
        super.add(list);
        lectureList.add(list);
    }

    /**
     * Returns the stored lecture list itself; throws IndexOutOfBoundsException if addLectureList
     * was never called, since lectureList is then empty.
     */
    public List getAllAdapterItems() {
        return (List) lectureList.get(0);
    }
    /**
     * Topic counterpart of getAllAdapterItems, with the same requirement that addTopicList ran
     * first. getHeaderView and getView cast the result to ArrayList<TopicDetail>, so the list
     * passed in must be an ArrayList or those casts throw ClassCastException.
     */
    public List getAllTopicAdapterItems() { return (List) topicList.get(0); }

    /**
     * Counts lectures, not ArrayAdapter items: with one topic list and one lecture list of 12
     * lectures added, super holds 2 items (the two lists) but this returns 12.
     */
    @Override
    public int getCount() {
        return ((List) lectureList.get(0)).size();

    }

    /**
     * Position indexes straight into the lecture list, the same index getView and getHeaderId use.
     */
    @Override
    public Object getItem(int position) {
        return ((List) lectureList.get(0)).get(position);
    }
    /**
     * Indexes the topic list by position; topic positions are independent of lecture row
     * positions, so a row position passed here does not give that row's topic.
     */
    public Object getTopicItem(int position) {
        return ((List) topicList.get(0)).get(position);
    }

    /**
     * Builds the header for the lecture at position. The library asks for it with a row position,
     * so the topic is found by the lecture's containing topic id rather than by a topic index.
     */
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        HeaderViewHolder headerViewHolder;
        LayoutInflater inflater = LayoutInflater.from(mCurrentActivity);

        // New headers get their holder stored as tag on both buttons and on the view, which lets
        // the click listeners find the topic id of whichever header the button currently sits in.
        if (convertView == null) {


            convertView = inflater.inflate(R.layout.topic_header_list, parent, false);

            headerViewHolder = new HeaderViewHolder();

            headerViewHolder.headerTopic = (TextView) convertView.findViewById(R.id.topic_header_text);

            headerViewHolder.mDownloadTopicButton = (ImageButton) convertView.findViewById(R.id.download_remove_button);


            headerViewHolder.mTopicremoveButton = (ImageButton) convertView.findViewById(R.id.topic_download_remove_button);

            headerViewHolder.mDownloadTopicButton.setTag(headerViewHolder);

            headerViewHolder.mTopicremoveButton.setTag(headerViewHolder);

            convertView.setTag(headerViewHolder);


        } else {

            headerViewHolder = (HeaderViewHolder) convertView.getTag();
        }

        // The loop below scans every topic and keeps the last one whose mID equals the lecture's
        // containing topic id; the lecture's topic has to be present in the topic list for the
        // reads after the loop.
        TopicDownloadListAdapterItem adapterItem = new TopicDownloadListAdapterItem();

        LectureDetail lectureDetailItem = (LectureDetail) getItem(position);

        int containingTopicID = lectureDetailItem.mContainingTopicId;

        ArrayList<TopicDetail> availableTopicList = (ArrayList<TopicDetail>) getAllTopicAdapterItems();
        for (int topicIndex = 0; topicIndex < availableTopicList.size(); topicIndex++) {


            TopicDetail topicDetailItem = availableTopicList.get(topicIndex);

            if (containingTopicID == topicDetailItem.mID) {

                adapterItem.setmTopicDetail(topicDetailItem);
            }
        }

        // Stored on the holder on every bind because recycled headers are reused for other topics,
        // and both button listeners read the topic id from the holder at tap time.
        headerViewHolder.mTopicID = adapterItem.mTopicDetail.mID;


        String headerTopic = adapterItem.mTopicDetail.mName;


        headerViewHolder.headerTopic.setText(headerTopic);

        headerViewHolder.mDownloadTopicButton.setTag(headerViewHolder);

        convertView.setTag(headerViewHolder);



        // Listeners are set again on each bind, replacing the previous ones; they reach the topic
        // through the tapped view's tag rather than through a captured variable.
        headerViewHolder.mDownloadTopicButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {

                // With no connection only a toast is shown. With a connection, the Wi-Fi state
                // only picks the dialog message; both Yes handlers do the same work and call the
                // same callback.
                if (BEUtils.isInternetConnectionAvailable(getContext())) {

                    final HeaderViewHolder handler = (HeaderViewHolder) view.getTag();

                    ConnectivityManager connec =
                            (ConnectivityManager) mCurrentActivity.getSystemService(mCurrentActivity.CONNECTIVITY_SERVICE);

                    // Checks the Wi-Fi network specifically; every other kind of connection lands
                    // in the else branch with the mobile-data message.
                    NetworkInfo mWiFi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    if (mWiFi.isConnected()) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mCurrentActivity);
                        // set title
                        alertDialogBuilder.setTitle(R.string.network_active).setMessage(R.string.wifi_connectivity_msg)
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Builds a one-element list: the first topic whose mID
                                        // equals the tapped header's topic id, then break. If no
                                        // topic matches, an empty list is still passed to the
                                        // callback.
                                        ArrayList<TopicDetail> topicDownloadListAdapterItemsToBeDownloaded = new ArrayList<TopicDetail>();

                                        List <TopicDetail> currentTopicDownloadListAdapterItems = getAllTopicAdapterItems();

                                        for (int adapterItemIndex = 0; adapterItemIndex < currentTopicDownloadListAdapterItems.size(); adapterItemIndex++) {

                                            TopicDetail currentTopicDownloadListAdapterItem = currentTopicDownloadListAdapterItems.get(adapterItemIndex);

                                            if (currentTopicDownloadListAdapterItem.mID == handler.mTopicID) {

                                                topicDownloadListAdapterItemsToBeDownloaded.add(currentTopicDownloadListAdapterItem);

                                                break;
                                            }
                                        }

                                        // Hands the chosen topic to the callback, which decides
                                        // how its lectures are downloaded; the alert dialog
                                        // dismisses itself after a button press.
                                        mTopicDownloadListAdapter_ResponseInterface.processOnStartDownloadingLecturesForTopics(topicDownloadListAdapterItemsToBeDownloaded);


                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                })
                                .setIcon(R.drawable.wifi);

                        // create and show alert dialog
                        alertDialogBuilder.show();

                    } else {


                        // Non-Wi-Fi case: same topic lookup and callback as the Wi-Fi dialog, only
                        // the message string differs.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mCurrentActivity);
                        // set title
                        alertDialogBuilder.setTitle(R.string.network_active).setMessage(R.string.network_check_3g_msg)
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ArrayList<TopicDetail> topicDownloadListAdapterItemsToBeDownloaded = new ArrayList<TopicDetail>();

                                        List <TopicDetail> currentTopicDownloadListAdapterItems = getAllTopicAdapterItems();

                                        for (int adapterItemIndex = 0; adapterItemIndex < currentTopicDownloadListAdapterItems.size(); adapterItemIndex++) {

                                            TopicDetail currentTopicDownloadListAdapterItem = currentTopicDownloadListAdapterItems.get(adapterItemIndex);

                                            if (currentTopicDownloadListAdapterItem.mID == handler.mTopicID) {

                                                topicDownloadListAdapterItemsToBeDownloaded.add(currentTopicDownloadListAdapterItem);

                                                break;
                                            }
                                        }

                                        mTopicDownloadListAdapter_ResponseInterface.processOnStartDownloadingLecturesForTopics(topicDownloadListAdapterItemsToBeDownloaded);


                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                })
                                .setIcon(R.drawable.wifi);

                        // create and show alert dialog
                        alertDialogBuilder.show();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.network_error_message_no_internet_connection, Toast.LENGTH_LONG).show();
                }
            }

        });
        // Remove-all has no network check and no confirmation; it passes the header's current
        // topic id straight to the callback.
        headerViewHolder.mTopicremoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeaderViewHolder handler = (HeaderViewHolder) v.getTag();

                mTopicDownloadListAdapter_ResponseInterface.processRemoveDownloadedLecturesForTopic(handler.mTopicID);

            }
        });



        // Shows exactly one of download and remove, based on the topic's all-downloaded flag.
        if (adapterItem.mTopicDetail.mIsAllLecturesOfThisTopicDownloaded) {

            headerViewHolder.mDownloadTopicButton.setVisibility(View.GONE);
            headerViewHolder.mTopicremoveButton.setVisibility(View.VISIBLE);
        } else {


            headerViewHolder.mDownloadTopicButton.setVisibility(View.VISIBLE);
            headerViewHolder.mTopicremoveButton.setVisibility(View.GONE);
        }

        // Runs after the flag check so it overrides it: a topic holding only quiz content hides
        // both buttons, the download one as INVISIBLE so it keeps its space in the layout and the
        // remove one as GONE. This queries the content database on every header bind.
        if (CommonInfo.getInstance().getContentDBHelper().doesTopicHasQuizTypeContentOnly(adapterItem.mTopicDetail.mID)){
            headerViewHolder.mDownloadTopicButton.setVisibility(View.INVISIBLE);
            headerViewHolder.mTopicremoveButton.setVisibility(View.GONE);

        }

        return convertView;
    }

    /**
     * Builds a lecture row. Listeners are attached only when the row is first inflated, and the
     * bind steps after the if/else refresh the holder fields and the controls for the current
     * position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // Lecture for this position; its containing topic id, type and download flag drive the
        // holder fields and the button visibility below.
        final LectureDetail dataLProvider = (LectureDetail) getItem(position);

        final DataHandler handler;
        // New rows get their holder as tag on the row and on the download, remove and
        // download-layout widgets, so it can be fetched back when the row is recycled.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.topics_download_list_item, parent, false);
            handler = new DataHandler();
            handler.mTitleTextView = (TextView) row.findViewById(R.id.lesson_title);

            handler.mLectureTypeView = (TextView) row.findViewById(R.id.lecture_type);

            handler.mPlayVideoLecture = (LinearLayout) row.findViewById(R.id.play_lecture_content_video);

            handler.mPlayVideoImg = (ImageView) row.findViewById(R.id.play_video_img);

            handler.mPlayDocumentLecture = (ImageView) row.findViewById(R.id.play_document_button);

            handler.mPlayQuizLecture = (ImageView) row.findViewById(R.id.play_quiz_img);

            handler.mLectureDownload = (ImageButton) row.findViewById(R.id.lecture_download_button);

            handler.mLectureDownloadLayout = (RelativeLayout) row.findViewById(R.id.lecture_download);

            handler.mLectureRemove = (ImageButton) row.findViewById(R.id.lecture_remove_download_button);

            handler.mLectureDownload.setTag(handler);

            handler.mLectureRemove.setTag(handler);

            handler.mLectureDownloadLayout.setTag(handler);

            row.setTag(handler);

            // Listeners are attached only once, when the row is first created.
            // The listeners below read mTopicID, mLectureID and mIsDownloaded through this holder.
            // Every bind rewrites those fields further down, so a recycled row acts on the lecture
            // it currently shows, not the one it was created for.
            final DataHandler handler2 = handler;

            // Play handler for every lecture type, not only video. It never uses the LectureDetail
            // that was bound; it reloads the topic's lectures from the content database and picks
            // the one with the holder's lecture id, so it acts on the stored state at tap time.
            // Three branches follow: online and not downloaded streams, online and downloaded
            // opens local files, and offline also opens local files.
            handler.mPlayVideoLecture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (BEUtils.isInternetConnectionAvailable(getContext().getApplicationContext())) {

                        // mIsDownloaded is true when the lecture or its whole topic is downloaded,
                        // so a lecture in a fully downloaded topic goes to the local branch even
                        // if its own flag is false.
                        if (!handler2.mIsDownloaded) {

                            ArrayList<LectureDetail> lectureDetails = CommonInfo.getInstance().getContentDBHelper().getAllLecturesDetail(
                                    handler2.mTopicID
                            );

                            for (int adapterItemIndex = 0; adapterItemIndex < lectureDetails.size(); adapterItemIndex++) {

                                LectureDetail currentLectureDetails = lectureDetails.get(adapterItemIndex);


                                ArrayList<SupportedFile> supportedFiles = currentLectureDetails.mSupportedFiles;
                                // Every lecture of the topic is scanned; only the one with the
                                // matching id acts, and a return inside a branch ends the whole
                                // click, not just this iteration.
                                if (currentLectureDetails.mID == handler2.mLectureID) {

                                    if (currentLectureDetails.mType == LectureType.eLectureType_Video) {


                                        // Streaming a video needs exactly one supported file:
                                        // zero, two or more show the toast and stop. That single
                                        // file supplies the fileName extra for the plain stream
                                        // case.
                                        if (supportedFiles.size() != 1) {
                                            Toast.makeText(mCurrentActivity, "No content is available or downloaded for this lecture.", Toast.LENGTH_SHORT).show();

                                            return;
                                        }
                                        SupportedFile supportedFile = supportedFiles.get(0);

                                        // Routing is checked in order: one of the two host
                                        // substrings sends the URL, converted by
                                        // BEUtils.getVimeoUrl, to WebViewActivity; a
                                        // '::quizquestion' marker goes to VideoJsActivityWebView
                                        // using webUrl instead of mLectureUrl; anything else
                                        // streams in ViewStreamVideoActivity. A URL matching both
                                        // tests takes the first route.
                                        if (currentLectureDetails.mLectureUrl.contains("vimeo") || currentLectureDetails.mLectureUrl.contains("youtube")) {

                                            Log.d("inside videoJs@@@", "ggggggg");
                                            String vimeoUrl = BEUtils.getVimeoUrl(currentLectureDetails.mLectureUrl);
                                            Intent vimeoVideoActivity = new Intent(mCurrentActivity.getApplicationContext(), WebViewActivity.class);
                                            vimeoVideoActivity.putExtra("mLectureUrl", vimeoUrl);


                                            mCurrentActivity.startActivity(vimeoVideoActivity);
                                        } else if (currentLectureDetails.mLectureUrl.contains("::quizquestion")) {
                                            Log.d("inside videoJs@@@", "hhhhh");
                                            String vimeoUrl = currentLectureDetails.webUrl;
                                            Intent vimeoVideoActivity = new Intent(mCurrentActivity.getApplicationContext(), VideoJsActivityWebView.class);
                                            vimeoVideoActivity.putExtra("mLectureUrl", vimeoUrl);


                                            mCurrentActivity.startActivity(vimeoVideoActivity);

                                        } else {

                                            // Plain stream: passes the remote URL, title, file
                                            // name, lecture id and module id.
                                            Intent videoLectureStreamActivity = new Intent(mCurrentActivity.getApplicationContext(), ViewStreamVideoActivity.class);

                                            videoLectureStreamActivity.putExtra("mLectureUrl", currentLectureDetails.mLectureUrl);

                                            videoLectureStreamActivity.putExtra("lectureTitle", currentLectureDetails.mTitle);

                                            videoLectureStreamActivity.putExtra("fileName", supportedFile.mFileName);

                                            videoLectureStreamActivity.putExtra("lectureID", currentLectureDetails.mID);

                                            videoLectureStreamActivity.putExtra("courseID", mModuleID);

                                            mCurrentActivity.startActivity(videoLectureStreamActivity);

                                        }



                                    } else if (currentLectureDetails.mType == LectureType.eLectureType_WebURL) {
                                        // A web-URL lecture needs at least one file; unlike the
                                        // video case it may have several.
                                        if (supportedFiles.size() == 0) {
                                            Toast.makeText(mCurrentActivity, "No content is available or downloaded for this lecture.", Toast.LENGTH_SHORT).show();

                                            return;
                                        }
                                        SupportedFile supportedFile = supportedFiles.get(0);

                                        // Every file whose URL contains '.mp4' starts its own
                                        // ViewStreamVideoActivity, so two matching files open two
                                        // activities and with no match the tap does nothing. The
                                        // match here is on mURL, while the local branches test
                                        // mFileName with endsWith. The mLectureType extra of 3 is
                                        // sent only on this path.
                                        for (SupportedFile supportedFile1 : supportedFiles) {

                                            if (supportedFile1.mURL.contains(".mp4")) {

                                                Intent browserIntent = new Intent(mCurrentActivity.getApplicationContext()
                                                        , ViewStreamVideoActivity.class);

                                                browserIntent.putExtra("filePath", supportedFile1.mPath);
                                                browserIntent.putExtra("mLectureType", 3);
                                                browserIntent.putExtra("lectureTitle", currentLectureDetails.mTitle);

                                                browserIntent.putExtra("fileName", supportedFile1.mFileName);

                                                browserIntent.putExtra("fileurl", supportedFile1.mURL);

                                                browserIntent.putExtra("lectureID", currentLectureDetails.mID);

                                                browserIntent.putExtra("courseID", mModuleID);

                                                mCurrentActivity.startActivity(browserIntent);


                                            }
                                        }
                                    } else if (currentLectureDetails.mType == LectureType.eLectureType_EBook) {


                                        // An e-book needs exactly one file, and only a file name
                                        // ending in '.pdf' is opened.
                                        if (supportedFiles.size() != 1) {
                                            Toast.makeText(mCurrentActivity, "No content is available or downloaded for this lecture . Please contact the administrator.", Toast.LENGTH_SHORT).show();

                                            return;
                                        }
                                        SupportedFile supportedFile = supportedFiles.get(0);

                                        for (SupportedFile supportedFile1 : supportedFiles) {

                                            if (supportedFile1.mFileName.endsWith(".pdf")) {
                                                // The viewer gets the remote lecture URL with the
                                                // current user's access token appended twice, once
                                                // as token and once as wstoken, plus downloaded set
                                                // to false, the flag the local branch sets to true.
                                                Uri pathUrl = Uri.parse(currentLectureDetails.mLectureUrl + "&token="
                                                        + CommonInfo.getInstance().getCurrentUserDetails().mAccessTokenIfApplicable + "&wstoken="
                                                        + CommonInfo.getInstance().getCurrentUserDetails().mAccessTokenIfApplicable);

                                                Intent browserIntent = new Intent(mCurrentActivity.getApplicationContext()
                                                        , PdfViewerActivity.class);

                                                browserIntent.putExtra("filePath", pathUrl.toString());

                                                browserIntent.putExtra("downloaded", false);

                                                browserIntent.putExtra("fileName", supportedFile1.mFileName);
                                                // The access token is kept out of the log
                                                Log.d("url@@", currentLectureDetails.mLectureUrl + "");

                                                mCurrentActivity.startActivity(browserIntent);


                                                // Only user-type logins mark the e-book as read, and
                                                // here the mark is written after the viewer has been
                                                // started.
                                                try {
                                                    if (CommonInfo.getInstance().getCurrentUserDetails().mLoginType == BELoginType.eBELoginType_User) {
                                                        CommonInfo.getInstance().getUserDBHelper().setReadLecture(currentLectureDetails.mID, CommonInfo.getInstance().getCurrentUserDetails().mID);
                                                    }
                                                } catch (ActivityNotFoundException e) {
                                                    Toast.makeText(mCurrentActivity, "No application available in your device to view PDF file. Please install a PDF viewer application", Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                        }
                                    } else if (currentLectureDetails.mType == LectureType.eLectureType_Quiz) {


                                        // Online quizzes open in QuizActivityWebView with webUrl
                                        // and title and no supported-file check; the other two
                                        // branches only show a message for quizzes.
                                        Intent browserIntent = new Intent(mCurrentActivity.getApplicationContext(), QuizActivityWebView.class);

                                        browserIntent.putExtra("webUrl", currentLectureDetails.webUrl);
                                        browserIntent.putExtra("quizName", currentLectureDetails.mTitle);
                                        mCurrentActivity.startActivity(browserIntent);
                                    }
                                }
                            }
                        } else {

                            // Downloaded lecture while online: the database lookup is the same as
                            // above, but playback uses the stored file rather than a stream.
                            ArrayList<LectureDetail> lectureDetails = CommonInfo.getInstance().getContentDBHelper().getAllLecturesDetail(
                                    handler2.mTopicID
                            );

                            for (int adapterItemIndex = 0; adapterItemIndex < lectureDetails.size(); adapterItemIndex++) {

                                LectureDetail currentLectureDetails = lectureDetails.get(adapterItemIndex);


                                ArrayList<SupportedFile> supportedFiles = currentLectureDetails.mSupportedFiles;
                                if (currentLectureDetails.mID == handler2.mLectureID) {

                                    if (currentLectureDetails.mType == LectureType.eLectureType_Video) {


                                        if (supportedFiles.size() != 1) {
                                            Toast.makeText(mCurrentActivity, "No content is available or downloaded for this lecture . Please contact the administrator.", Toast.LENGTH_SHORT).show();

                                            return;
                                        }
                                        SupportedFile supportedFile = supportedFiles.get(0);
                                        // Local video goes to CamtasiaVideoActivity with both the
                                        // local path and the remote URL, plus title, file name,
                                        // lecture id and module id.
                                        Intent videoLectureViewActivity = new Intent(mCurrentActivity.getApplicationContext(), CamtasiaVideoActivity.class);

                                        videoLectureViewActivity.putExtra("filePath", supportedFile.mPath);

                                        videoLectureViewActivity.putExtra("fileurl", supportedFile.mURL);

                                        videoLectureViewActivity.putExtra("lectureTitle", currentLectureDetails.mTitle);

                                        videoLectureViewActivity.putExtra("fileName", supportedFile.mFileName);

                                        videoLectureViewActivity.putExtra("lectureID", currentLectureDetails.mID);

                                        videoLectureViewActivity.putExtra("courseID", mModuleID);

                                        mCurrentActivity.startActivity(videoLectureViewActivity);

                                    } else if (currentLectureDetails.mType == LectureType.eLectureType_WebURL) {
                                        if (supportedFiles.size() == 0) {
                                            Toast.makeText(mCurrentActivity, "No content is available or downloaded for this lecture . Please contact the administrator.", Toast.LENGTH_SHORT).show();

                                            return;
                                        }
                                        SupportedFile supportedFile = supportedFiles.get(0);

                                        for (SupportedFile supportedFile1 : supportedFiles) {

                                            // Here a file counts as video when its name ends with
                                            // '.mp4'; each such file starts its own player.
                                            if (supportedFile1.mFileName.endsWith(".mp4")) {

                                                Intent browserIntent = new Intent(mCurrentActivity.getApplicationContext()
                                                        , CamtasiaVideoActivity.class);

                                                browserIntent.putExtra("filePath", supportedFile1.mPath);

                                                browserIntent.putExtra("lectureTitle", currentLectureDetails.mTitle);

                                                browserIntent.putExtra("fileName", supportedFile1.mFileName);

                                                browserIntent.putExtra("fileurl", supportedFile1.mURL);

                                                browserIntent.putExtra("lectureID", currentLectureDetails.mID);

                                                browserIntent.putExtra("courseID", mModuleID);

                                                mCurrentActivity.startActivity(browserIntent);


                                            }
                                        }
                                    } else if (currentLectureDetails.mType == LectureType.eLectureType_Quiz) {

                                        // If the quiz's id is among the current user's read
                                        // lectures, the attempt is refused with a toast; the
                                        // e-book paths add ids to this same record through
                                        // setReadLecture.
                                        ArrayList<Integer> lectureIDs = CommonInfo.getInstance().getUserDBHelper().getReadLectures(CommonInfo.getInstance().getCurrentUserDetails().mID);
                                        boolean flag = false;
                                        for (int counter = 0; counter < lectureIDs.size(); counter++) {
                                            if (currentLectureDetails.mID == lectureIDs.get(counter)) {
                                                flag = true;
                                            }
                                        }
                                        if (flag) {
                                            Toast.makeText(mCurrentActivity, "You have already attempted this quiz and you cannot attempt this again", Toast.LENGTH_SHORT).show();

                                            return;
                                        }
                                        // A quiz not yet recorded is not opened in the app; the
                                        // user only gets a snackbar on the root view.
                                        Snackbar.make(view.getRootView(), "Please Login to web to take the quiz", Snackbar.LENGTH_LONG).show();

                                    } else if (currentLectureDetails.mType == LectureType.eLectureType_EBook) {

                                        if (supportedFiles.size() != 1) {
                                            Toast.makeText(mCurrentActivity, "No content is available or downloaded for this lecture . Please contact the administrator.", Toast.LENGTH_SHORT).show();

                                            return;
                                        }
                                        SupportedFile supportedFile = supportedFiles.get(0);
                                        // The stored mPath is appended to BEUtils.getBasePath for
                                        // this activity to build the file location.
                                        File pdfFile = new File(BEUtils.getBasePath(mCurrentActivity) + supportedFile.mPath);

                                        // If the file is missing, this branch shows nothing.
                                        if (pdfFile.exists()) {

                                            Uri path = Uri.fromFile(pdfFile);

                                            Intent browserIntent = new Intent(mCurrentActivity.getApplicationContext()
                                                    , PdfViewerActivity.class);

                                            browserIntent.putExtra("filePath", path.toString());

                                            // The local file URI goes to the same viewer as the
                                            // online case, with downloaded set to true.
                                            browserIntent.putExtra("downloaded", true);

                                            browserIntent.putExtra("fileName", supportedFile.mFileName);
                                            try {

                                                // Here the read mark is written before the viewer
                                                // starts, and ActivityNotFoundException from
                                                // startActivity is caught with a toast.
                                                if(CommonInfo.getInstance().getCurrentUserDetails().mLoginType == BELoginType.eBELoginType_User) {

                                                    CommonInfo.getInstance().getUserDBHelper().setReadLecture(currentLectureDetails.mID,CommonInfo.getInstance().getCurrentUserDetails().mID);
                                                }
                                                mCurrentActivity.startActivity(browserIntent);
                                                Log.d("path@@@", path + "");

                                            } catch (ActivityNotFoundException e) {
                                                Toast.makeText(mCurrentActivity, "No application available in your device to view PDF file. Please install a PDF viewer application", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Offline: mIsDownloaded is not consulted, so every lecture takes the
                        // local playback route regardless of its download flags.
                        ArrayList<LectureDetail> lectureDetails = CommonInfo.getInstance().getContentDBHelper().getAllLecturesDetail(
                                handler2.mTopicID
                        );

                        for (int adapterItemIndex = 0; adapterItemIndex < lectureDetails.size(); adapterItemIndex++) {

                            LectureDetail currentLectureDetails = lectureDetails.get(adapterItemIndex);


                            ArrayList<SupportedFile> supportedFiles = currentLectureDetails.mSupportedFiles;
                            if (currentLectureDetails.mID == handler2.mLectureID) {

                                if (currentLectureDetails.mType == LectureType.eLectureType_Video) {


                                    if (supportedFiles.size() != 1) {
                                        Toast.makeText(mCurrentActivity, "No content is available or downloaded for this lecture . Please contact the administrator.", Toast.LENGTH_SHORT).show();

                                        return;
                                    }
                                    SupportedFile supportedFile = supportedFiles.get(0);
                                    Intent videoLectureViewActivity = new Intent(mCurrentActivity.getApplicationContext(), CamtasiaVideoActivity.class);

                                    videoLectureViewActivity.putExtra("filePath", supportedFile.mPath);

                                    videoLectureViewActivity.putExtra("fileurl", supportedFile.mURL);

                                    videoLectureViewActivity.putExtra("lectureTitle", currentLectureDetails.mTitle);

                                    videoLectureViewActivity.putExtra("fileName", supportedFile.mFileName);

                                    videoLectureViewActivity.putExtra("lectureID", currentLectureDetails.mID);

                                    videoLectureViewActivity.putExtra("courseID", mModuleID);

                                    mCurrentActivity.startActivity(videoLectureViewActivity);

                                } else if (currentLectureDetails.mType == LectureType.eLectureType_WebURL) {
                                    if (supportedFiles.size() == 0) {
                                        Toast.makeText(mCurrentActivity, "No content is available or downloaded for this lecture . Please contact the administrator.", Toast.LENGTH_SHORT).show();

                                        return;
                                    }
                                    SupportedFile supportedFile = supportedFiles.get(0);

                                    for (SupportedFile supportedFile1 : supportedFiles) {

                                        if (supportedFile1.mFileName.endsWith(".mp4")) {

                                            Intent browserIntent = new Intent(mCurrentActivity.getApplicationContext()
                                                    , CamtasiaVideoActivity.class);

                                            browserIntent.putExtra("filePath", supportedFile1.mPath);

                                            browserIntent.putExtra("lectureTitle", currentLectureDetails.mTitle);

                                            browserIntent.putExtra("fileName", supportedFile1.mFileName);

                                            browserIntent.putExtra("fileurl", supportedFile1.mURL);

                                            browserIntent.putExtra("lectureID", currentLectureDetails.mID);

                                            browserIntent.putExtra("courseID", mModuleID);

                                            mCurrentActivity.startActivity(browserIntent);


                                        }
                                    }
                                } else if (currentLectureDetails.mType == LectureType.eLectureType_Quiz) {

                                    ArrayList<Integer> lectureIDs = CommonInfo.getInstance().getUserDBHelper().getReadLectures(CommonInfo.getInstance().getCurrentUserDetails().mID);
                                    boolean flag = false;
                                    for (int counter = 0; counter < lectureIDs.size(); counter++) {
                                        if (currentLectureDetails.mID == lectureIDs.get(counter)) {
                                            flag = true;
                                        }
                                    }
                                    if (flag) {
                                        Toast.makeText(mCurrentActivity, "You have already attempted this quiz and you cannot attempt this again", Toast.LENGTH_SHORT).show();

                                        return;
                                    }
                                    // Same quiz rule as the online local branch; only the snackbar
                                    // is shorter here.
                                    Snackbar.make(view.getRootView(), "Please Login to web to take the quiz", Snackbar.LENGTH_SHORT).show();

                                } else if (currentLectureDetails.mType == LectureType.eLectureType_EBook) {


                                    if (supportedFiles.size() != 1) {
                                        Toast.makeText(mCurrentActivity, "No content is available or downloaded for this lecture . Please contact the administrator.", Toast.LENGTH_SHORT).show();

                                        return;
                                    }
                                    SupportedFile supportedFile = supportedFiles.get(0);
                                    // Offline e-books open in an external PDF app through
                                    // ACTION_VIEW instead of PdfViewerActivity.
                                    File pdfFile = new File(BEUtils.getBasePath(mCurrentActivity) + supportedFile.mPath);

                                    if (pdfFile.exists()) {

                                        Uri path = Uri.fromFile(pdfFile);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(path, "application/pdf");
                                        // setFlags replaces any flags already on the intent with
                                        // FLAG_ACTIVITY_CLEAR_TOP. The read mark is written before
                                        // startActivity, so it stays even when
                                        // ActivityNotFoundException, thrown if no app handles
                                        // application/pdf, leads to the toast.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try {

                                            if(CommonInfo.getInstance().getCurrentUserDetails().mLoginType == BELoginType.eBELoginType_User) {
                                                CommonInfo.getInstance().getUserDBHelper().setReadLecture(currentLectureDetails.mID,CommonInfo.getInstance().getCurrentUserDetails().mID);
                                            }
                                            mCurrentActivity.startActivity(intent);

                                        } catch (ActivityNotFoundException e) {

                                            Toast.makeText(mCurrentActivity, "No application available in your device to view PDF file. Please install a PDF viewer application", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {

                                        // A missing local PDF while offline shows the
                                        // no-connection message.
                                        Toast.makeText(getContext(), R.string.network_error_message_no_internet_connection, Toast.LENGTH_LONG).show();

                                    }
                                }
                            }
                        }
                    }

                }
            });

            // Single-lecture download: connectivity check, then one confirmation dialog; unlike
            // the header there is no Wi-Fi distinction.
            handler.mLectureDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BEUtils.isInternetConnectionAvailable(getContext())) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mCurrentActivity);
                        // set title
                        alertDialogBuilder.setTitle(R.string.network_active).setMessage(R.string.download_confirm_single)
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ArrayList<LectureDetail> lectureDownloadListAdapterItemsToBeDownloaded = new ArrayList<LectureDetail>();

                                        // Searches the adapter's lecture list, not the database,
                                        // for the holder's current lecture id and sends a
                                        // one-element list, or an empty one if nothing matches.
                                        List currentLectureDownloadListAdapterItems = getAllAdapterItems();

                                        for (int adapterItemIndex = 0; adapterItemIndex < currentLectureDownloadListAdapterItems.size(); adapterItemIndex++) {

                                            LectureDetail currentTopicDownloadListAdapterItem = (LectureDetail) currentLectureDownloadListAdapterItems.get(adapterItemIndex);

                                            if (currentTopicDownloadListAdapterItem.mID == handler2.mLectureID) {

                                                lectureDownloadListAdapterItemsToBeDownloaded.add(currentTopicDownloadListAdapterItem);

                                                break;
                                            }
                                        }

                                        mTopicDownloadListAdapter_ResponseInterface.processOnStartDownloadingCurrentLecturesForTopic(lectureDownloadListAdapterItemsToBeDownloaded);
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .setIcon(R.drawable.wifi);

                        // create and show alert dialog
                        alertDialogBuilder.show();
                    } else {
                        Toast.makeText(getContext(), R.string.network_error_message_no_internet_connection, Toast.LENGTH_LONG).show();
                    }
                }

            });

            // Remove has no dialog or network check and passes both ids, so the callback knows the
            // lecture and the topic it belongs to.
            handler.mLectureRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mTopicDownloadListAdapter_ResponseInterface.processRemoveDownloadedSingleLectureForTopic(handler2.mLectureID, handler2.mTopicID);
                }
            });
        } else {
            handler = (DataHandler) row.getTag();
        }
        // Same topic lookup as in getHeaderView, giving the topic whose id and all-downloaded flag
        // feed the holder.
        final TopicDownloadListAdapterItem dataProvider = new TopicDownloadListAdapterItem();

        int containingTopicID = dataLProvider.mContainingTopicId;


        ArrayList<TopicDetail> availableTopicList = (ArrayList<TopicDetail>) getAllTopicAdapterItems();
        for (int topicIndex = 0; topicIndex < availableTopicList.size(); topicIndex++) {


            TopicDetail topicDetailItem = availableTopicList.get(topicIndex);

            if (containingTopicID == topicDetailItem.mID) {

                dataProvider.setmTopicDetail(topicDetailItem);
            }
        }


        handler.mTitleTextView.setText(((LectureDetail) getItem(position)).mTitle);
        handler.mTopicID = dataProvider.mTopicDetail.mID;
        handler.mLectureID = dataLProvider.mID;
        // Example: a topic fully downloaded with this lecture's own flag false gives true, so play
        // opens the local file; the download and remove buttons below still follow only the
        // lecture's own flag.
        handler.mIsDownloaded = dataProvider.mTopicDetail.mIsAllLecturesOfThisTopicDownloaded || dataLProvider.mIsLectureDownloaded;

        // Type decides the label and the icon shown; WebURL and Video share the Video label, and
        // any other type gets Other with no play icon.
        if (dataLProvider.mType == LectureType.eLectureType_EBook) {
            handler.mPlayDocumentLecture.setVisibility(View.VISIBLE);
            handler.mLectureTypeView.setText("PDF Document");
            handler.mPlayVideoImg.setVisibility(View.GONE);
            handler.mLectureDownload.setVisibility(View.VISIBLE);
            handler.mPlayQuizLecture.setVisibility(View.GONE);

        } else if (dataLProvider.mType == LectureType.eLectureType_Quiz) {
            handler.mLectureTypeView.setText("Quiz");
            handler.mPlayDocumentLecture.setVisibility(View.GONE);
            handler.mPlayVideoImg.setVisibility(View.GONE);
            handler.mPlayQuizLecture.setVisibility(View.VISIBLE);
        } else if (dataLProvider.mType == LectureType.eLectureType_WebURL || dataLProvider.mType == LectureType.eLectureType_Video) {
            handler.mLectureTypeView.setText("Video");
            handler.mPlayVideoImg.setVisibility(View.VISIBLE);
            handler.mPlayDocumentLecture.setVisibility(View.GONE);
            handler.mPlayQuizLecture.setVisibility(View.GONE);
            handler.mLectureDownload.setVisibility(View.VISIBLE);
        } else {
            handler.mPlayDocumentLecture.setVisibility(View.GONE);
            handler.mPlayVideoImg.setVisibility(View.GONE);
            handler.mPlayQuizLecture.setVisibility(View.GONE);
            handler.mLectureDownload.setVisibility(View.VISIBLE);
            handler.mLectureTypeView.setText("Other");
        }

        // Quiz rows hide both buttons here, but the next block sets them again from the download
        // flag, so for quizzes the final hiding comes from the database check at the end.
        if (dataLProvider.mType == LectureType.eLectureType_Quiz){
            handler.mLectureDownload.setVisibility(View.GONE);
            handler.mLectureRemove.setVisibility(View.GONE);
        }


        // Downloaded lectures show remove and hide download, others the reverse; this overrides
        // every visibility set for these two buttons above.
        if (dataLProvider.mIsLectureDownloaded) {
            handler.mLectureDownload.setVisibility(View.GONE);
            handler.mLectureRemove.setVisibility(View.VISIBLE);

        } else {
            handler.mLectureDownload.setVisibility(View.VISIBLE);

            handler.mLectureRemove.setVisibility(View.GONE);
        }

        // Runs last and queries the content database on each bind; a lecture with only quiz
        // content ends with both buttons GONE.
        if (CommonInfo.getInstance().getContentDBHelper().doesLectureHasQuizTypeOnly(dataLProvider.mID)){
            handler.mLectureDownload.setVisibility(View.GONE);
            handler.mLectureRemove.setVisibility(View.GONE);

        }

        return row;
    }

    /**
     * Header id is the lecture's containing topic id widened to long, read straight from
     * lectureList with the same precondition as getItem.
     */
    @Override
    public long getHeaderId(int position) {
        // Lectures of the same topic share one header
        return ((LectureDetail) ((List) lectureList.get(0)).get(position)).mContainingTopicId;
    }

    /**
     * Row holder. Widgets are found once per row; it also holds the topic and lecture id and the
     * download state of the lecture currently bound, which the click listeners read.
     */
    private static class DataHandler {


        /**
         * Tap target of the play handler for every lecture type.
         */
        LinearLayout mPlayVideoLecture;

        RelativeLayout mLectureDownloadLayout;
        TextView mLectureTypeView;
        TextView mTitleTextView;

        ImageView mPlayDocumentLecture;
        ImageView mPlayVideoImg;
        ImageView mPlayQuizLecture;

        /**
         * Ids of the lecture bound last; the listeners read these at tap time.
         */
        int mTopicID;
        int mLectureID;
        // True when the bound lecture or its whole topic is downloaded.
        boolean mIsDownloaded;

        ImageButton mLectureDownload;
        ImageButton mLectureRemove;
    }

    /**
     * Header holder, set as tag on the header view and on both of its buttons.
     */
    private static class HeaderViewHolder {

        private TextView headerTopic;

        ImageButton mDownloadTopicButton;
        ImageButton mTopicremoveButton;
        /**
         * Topic id from the header's current bind, read by both button listeners.
         */
        int mTopicID;


    }

}
