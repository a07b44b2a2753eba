package ru.ellenia.in.ui.fragments;

import android.content.Context;

import com.actionbarsherlock.app.SherlockFragment;
import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.other.AlrafenImageView;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.ui.BasketActivity;
import ru.ellenia.in.ui.MainActivity;

/**
 * <code><pre>
 * CLASS:
 *  Базовый фрагмент магазина.
 *
 * RESPONSIBILITIES:
 *  Хранит активность магазина, в которой показан фрагмент (её задаёт сам фрагмент).
 *  Загружает фотографии товаров.
 * </pre></code>
 */
public class BaseFragment extends SherlockFragment {

    MainActivity activity;

    /** Shows the image at url in iv. */
    public void loadImage(int position, String url, AlrafenImageView iv, boolean isMatchParent) {
        AlrafenModel.getInstance().displayImage(url, iv);
    }

    /**
     * Downloads the image at url to its file (activity.urlToFullImagePath), showing messageId
     * meanwhile, then shows it with loadImage.
     */
    public void executeImageTask(final BasketActivity activity, final int position, int messageId, final String url,
                                 final AlrafenImageView iv, final boolean isMatchParent) {
        CommonResultReceiver<String> receiver = new CommonResultReceiver<String>(activity) {
            @Override
            public void onSuccess(String file) {
                if (getActivity() != null) {
                    loadImage(position, url, iv, isMatchParent);
                }
            }
        };
        new LoadingTask<String>(new WeakReference<Context>(activity), receiver, messageId) {
            @Override
            protected String doInBackground(Params... params) {
                File file = new File(activity.urlToFullImagePath(url));
                file.getParentFile().mkdirs();
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    return file.getPath();
                } catch (IOException e) {
                    file.delete();
                    setErrorMsg(activity.getString(R.string.network_error));
                    return null;
                }
            }
        }.execute();
    }

    /** Shows the item's first photo (its thumbnail) in iv, downloading it first. */
    public void startImageTask(AlrafenImageView iv, ItemsResponse.Item item) {
        executeImageTask((BasketActivity) getActivity(), 0, 0, item.getPhotos()[0].getThumbnail_url(), iv, false);
    }
}
