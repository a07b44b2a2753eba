/*
 * Shows the about screen, whose two underlined links act on an AboutResponse. "Send message" opens
 * an email chooser addressed to the response's email. "Add company" offers a dialog to dial the
 * response's phone or open its URL. onCreateView builds the links, records the last screen,
 * initialises the shared ImageLoader and sets up the action bar. onStart starts AboutTask, handing
 * it this fragment, only while no response is held; otherwise it calls updateViews. updateViews
 * reads aboutResponse and error, which only the public setters change. Both link clicks do nothing
 * until a response is set.
 */
package ru.alrafen.autogeo.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import igor.shutrov.LoadingView;

import java.io.File;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.db.DetectLastScreen;
import ru.alrafen.autogeo.net.about.AboutReceiver;
import ru.alrafen.autogeo.net.about.AboutResponse;
import ru.alrafen.autogeo.net.about.AboutTask;

public class AboutFragment extends DetailFragment {
    private View view;
    private ActionBar actionBar;
    private TextView ContactUs, sendMessageTextView, addCompanyTextView, DescCompanyTextView,
            urlTextView;
    private AboutResponse aboutResponse;
    private String error;
    private LoadingView waitLoadingView;
    /**
     * Set by initImageLoader to the process-wide ImageLoader instance.
     */
    public ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        // Stores the name "About" in the DetectLastScreen singleton each time the view is created.
        DetectLastScreen.getInstance().setLastScreen("About");

        view = inflater.inflate(R.layout.about_fragment, container, false);

        sendMessageTextView = (TextView) view.findViewById(R.id.sendMessageTextView);
        Spannable text = new SpannableString(getString(R.string.send_message));
        // The underline covers the whole string, from 0 to its length. EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge from inheriting it.
        text.setSpan(new UnderlineSpan(), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sendMessageTextView.setText(text);
        sendMessageTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored until a response exists, because sendMessageDevelopers reads its email.
                if (aboutResponse != null) {
                    sendMessageDevelopers();
                }
            }
        });
        addCompanyTextView = (TextView) view.findViewById(R.id.addCompanyTextView);

        Spannable addCompanyText = new SpannableString(getString(R.string.add_company));
        addCompanyText.setSpan(new UnderlineSpan(), 0, addCompanyText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        addCompanyTextView.setText(addCompanyText);
        addCompanyTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (aboutResponse != null) {
                    addCompany();
                }
            }
        });

        urlTextView = (TextView) view.findViewById(R.id.urlTextView);

        waitLoadingView = (LoadingView) view.findViewById(R.id.waitLoadingView);
        waitLoadingView.setLoadingImage(R.drawable.loading36);

        initImageLoader();
        initActionBar();
        return view;
    }

    private void addCompany() {
        // The item order matches the switch in the listener: index 0 dials the phone, index 1
        // opens the site.
        final CharSequence[] items = {getResources().getString(R.string.call_developers),
                getResources().getString(
                        R.string.move_to_site)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        callPhone();
                        break;
                    case 1:
                        if (aboutResponse != null) {
                            // The site opens only for a non-null, non-empty URL. Otherwise
                            // choosing this item just closes the dialog.
                            if (aboutResponse.getUrl() != null && aboutResponse.getUrl().length() > 0) {
                                openSite(2);
                            }
                        }
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();

    }

    private void openSite(int tag) {
        Intent browserIntent = null;
        String websiteString = aboutResponse.getUrl();
        if (!websiteString.contains("http://") && !websiteString.contains("https://")) {
            websiteString = "http://" + websiteString;
        }
        if (websiteString != null) {
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteString));
        }
        startActivity(browserIntent);
    }

    private void callPhone() {
        String phone = aboutResponse.getPhone();
        // ACTION_DIAL opens the dialer with the number filled in, so the user still has to place
        // the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    private void sendMessageDevelopers() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        // EXTRA_EMAIL expects an array of recipients, here a single one. createChooser lets the
        // user pick the mail app under the given title.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{aboutResponse.getEmail()});
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_message_email)));
    }

    public void initImageLoader() {
        File root = getActivity().getFilesDir();

        // The disk cache lives in an images directory under the app's internal files dir. mkdirs
        // creates any missing parents, and its result is not checked.
        File imgRootFile = new File(root + "/alrafen/images/");
        imgRootFile.mkdirs();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).build();
        // Configures thread priority 3 (NORM_PRIORITY 5 minus 2) and 10 loader threads. The memory
        // cache is capped at 2*1024*1024 = 2,097,152 bytes and evicts the least frequently used
        // images. Downloads use a 15,000 ms connect timeout and a 60,000 ms read timeout, and the
        // disk cache has no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(10)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).imageDownloader(
                        new BaseImageDownloader(getActivity(), 15000, 60000))
                .discCache(new UnlimitedDiscCache(imgRootFile)).build();

        // The singleton is shared by the whole process, and init is called each time this fragment
        // creates its view.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.about);
        actionBar.setIcon(R.drawable.ic_action_bar_logo);
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fetch runs only while no response is held. Later starts with a response already
        // stored just refresh the views.
        if (getAboutResponse() == null) {
            startAboutTask();
        } else {
            updateViews();
        }
    }

    private void startAboutTask() {
        AboutReceiver receiver = new AboutReceiver(getActivity(), this);
        AboutTask aboutTask = new AboutTask(getActivity(), this, receiver, R.string.loading);
        aboutTask.execute();
    }

    /**
     * Applies the same full-length underline as onCreateView, so updateViews can reset the link
     * texts.
     */
    private void SpanTxt(String str, TextView item) {
        Spannable text = new SpannableString(str);
        text.setSpan(new UnderlineSpan(), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setText(text);
    }

    @Override
    public void updateViews() {
        if (aboutResponse != null) {
            SpanTxt(getString(R.string.send_message), sendMessageTextView);
            SpanTxt(getString(R.string.add_company), addCompanyTextView);

        } else {
            // CreateDialog is not defined in this class. The generic problem text is shown when no
            // error string was stored; otherwise the stored error is shown.
            if (error == null) {
                CreateDialog(getString(R.string.problem), getString(R.string.AboutProblem));
            } else {
                CreateDialog(getString(R.string.problem), error);
            }
        }

    }

    public LoadingView getWaitLoadingView() {
        return waitLoadingView;
    }

    public void setWaitLoadingView(LoadingView waitLoadingView) {
        this.waitLoadingView = waitLoadingView;
    }

    public AboutResponse getAboutResponse() {
        return aboutResponse;
    }

    /**
     * Once this is non-null, both link click handlers start working.
     */
    public void setAboutResponse(AboutResponse aboutResponse) {
        this.aboutResponse = aboutResponse;
    }

    public void setError(String error) {
        this.error = error;
    }

}
