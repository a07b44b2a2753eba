/*
 * Fetches, adds or removes favorite catalog entries through a FavoriteConnection, and keeps a
 * local copy in the file favorites.json. The constructor without a command targets the list path.
 * The other two constructors target the single-item path with sid and action parameters.
 * doInBackground runs doTask, which first replays commands saved after earlier network failures.
 * For add or delete, doTask then edits the cached list locally, sends the change and returns the
 * edited list; for the list path it returns the server result. onPostExecute caches a non-null
 * result, or rebuilds one from the cache marked with the error, and then hands it to the base
 * class.
 */
package ru.alrafen.autogeo.net.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import ru.ellenia.in.net.shop.ShopResponse;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;
import ru.alrafen.autogeo.net.popular.Catalog;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.other.AlrafenUtils;

/**
 * <code><pre>
 * CLASS:
 *  Инициирует сетевые запросы, организует получение ответа от сервера и его обработку.
 *
 * RESPONSIBILITIES:
 *
 * PRINCIPLES:
 *
 * </pre></code>
 */
public class FavoriteTask extends LoadingTask<FavoriteResponse> implements NetConstants {

    /**
     * Saved commands are stored by ordinal in shared preferences, so reordering or inserting
     * constants changes how saved entries are read back.
     */
    public enum Command {DELETE, ADD}

    /**
     * Defaults to false, so onPreExecute skips the base behaviour unless
     * setNeedBaseBehaviour(true) is called before the task runs.
     */
    private boolean needBaseBehaviour;

    public final int messageId;
    public final FavoriteReceiver receiver;
    private final FavoriteConnection connection;
    private final Context context;
    /**
     * Null for the list constructor. The network catch in doTask queues a command only when both
     * this and catalog are set.
     */
    private Command command;
    /**
     * Selects the branch in doTask: the list path fetches the full list, and any other value means
     * adding or removing one item.
     */
    private String path;

    /**
     * The item being added or removed; null for the list constructor.
     */
    private Catalog catalog;



    /**
     * Конструктор класса.
     *
     * @param context   текущий Context.
     * @param receiver  объект типа FavoriteReceiver.
     * @param messageId сообщение-идентификатор ошибки сети.
     */
    public FavoriteTask(Context context, final FavoriteReceiver receiver
            , final int messageId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new FavoriteConnection();

        // Runs after connection is assigned, because it writes into connection.
        setStampParam();
        path = "/user/api/favorites";
        connection.setParam("owner", "test");
    }

    /**
     * Конструктор класса.
     *
     * @param context   текущий Context.
     * @param receiver  объект типа FavoriteReceiver.
     * @param messageId сообщение-идентификатор ошибки сети.
     */
    public FavoriteTask(Context context, final FavoriteReceiver receiver
            , final int messageId, Catalog catalog, Command command) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.catalog = catalog;
        this.command = command;
        connection = new FavoriteConnection();

        setStampParam();
        // Reads catalog's sid, so catalog must be non-null here.
        connection.setParam("sid", catalog.getSid());
        // A null command throws NullPointerException here, because a switch on an enum reads its
        // ordinal.
        switch (command) {
            case DELETE: {
                connection.setParam("action", "delete");
                break;
            }
            case ADD: {
                connection.setParam("action", "add");
                break;
            }
        }
        path = "/user/api/favorite";
        connection.setParam("owner", "test");
    }

    /**
     * Конструктор класса.
     *
     * @param context   текущий Context.
     * @param receiver  объект типа FavoriteReceiver.
     * @param messageId сообщение-идентификатор ошибки сети.
     */
    public FavoriteTask(Context context, final FavoriteReceiver receiver
            , final int messageId, String sid, Command command) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.command = command;
        connection = new FavoriteConnection();

        setStampParam();
        connection.setParam("sid", sid);
        switch (command) {
            case DELETE: {
                connection.setParam("action", "delete");
                break;
            }
            case ADD: {
                connection.setParam("action", "add");
                break;
            }
        }
        // This constructor sets no owner param. doTask edits the list by catalog, so a catalog
        // holding just the sid stands for the shop.
        this.catalog = new Catalog();
        this.catalog.setSid(sid);
        path = "/user/api/favorite";
    }

    /**
     * Prefers the stamp cached in AlrafenModel and falls back to forceGetStamp with this task's
     * context. If both give null, no stamp parameter is set.
     */
    private void setStampParam() {

        String stamp = AlrafenModel.getInstance().stamp;
        if (AlrafenModel.getInstance().stamp == null) {
            stamp = AlrafenModel.getInstance().forceGetStamp(context);
        }
        if (stamp != null) {
            connection.setParam("stamp", stamp);
        }
    }

    private void sendIfNeedRemove(final Context context
            , final Catalog catalog) {

    }

    private void sendIfNeedAdd(final Context context, final Catalog catalog) {

    }

    public void setNeedBaseBehaviour(boolean needBaseBehaviour) {
        this.needBaseBehaviour = needBaseBehaviour;
    }

    /**
     * Counts the failed commands waiting to be resent. It reads the same preferences file that
     * saveCommand and resendSavedCommand use, and returns 0 when nothing is saved.
     */
    public static int getResendCommandCount(final Context context) {
        return context.getSharedPreferences("com.delivery.test.favorites"
                , Context.MODE_PRIVATE)
                .getInt("count", 0);
    }

    protected void onPreExecute() {
        if (needBaseBehaviour) {
            super.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(FavoriteResponse response) {

        // A null result means doTask failed. In that case the cached favorites are rebuilt from
        // the file and marked with the message from setErrorMsg, so isSuccess on them is false
        // whenever a message was set.
        if (response == null) {

            final String respString = AlrafenUtils.readFromFile("favorites.json", context);
            // An empty file leaves response null, and null is passed on unchanged.
            if (!respString.isEmpty()) {
                response = new FavoriteResponse();
                response = response.fromJsonString(respString);
                response.setError(getErrorMsg());
                response.setMessage(getErrorMsg());
            }
        } else {
            // Any non-null result, including a list edited locally by add or delete, replaces the
            // cache.
            AlrafenUtils.writeToFile(response.getJsonString(), "favorites.json", context);
        }
        super.onPostExecute(response);
    }

    @Override
    protected FavoriteResponse doInBackground(Params... params) {
        return doTask(new FavoriteReader(), connection, new FavoriteResponse());
    }

    /**
     * Метод реализует сетевой запрос на получение, добавление или удаление избранного.
     *
     * @param reader объект типа FavoriteReader.
     * @param connection  объект типа FavoriteConnection.
     * @param response    объект типа FavoriteResponse.
     * @return FavoriteResponse объект, содержащий в себе логическое представление ответа от сервера.
     */
    protected FavoriteResponse doTask(final FavoriteReader reader
            , final FavoriteConnection connection, FavoriteResponse response) {

        FavoriteResponse result;
        if (connection == null) {

            // Matches the final return: single-item requests get the passed-in response back, and
            // the list request gets null.
            return (!path.equals("/user/api/favorites")) ? response : null;
        }

        try {
            // Saved commands are replayed before this one, so earlier changes reach the server
            // first.
            resendSavedCommand();
            Catalog[] favs = new Catalog[0];
            if (!path.equals("/user/api/favorites")) {

                int index = 0;
                // The edit is based on the local cache, not on the server. When the file is empty,
                // the passed-in response is kept as the base.
                String favoritesJson = AlrafenUtils.readFromFile("favorites.json", context);
                if (!favoritesJson.equals("")) {
                    final FavoriteResponse favoritesResponse = new FavoriteResponse();
                    response = favoritesResponse.fromJsonString(favoritesJson);
                }
                switch (command) {
                    case DELETE: {
                        sendIfNeedRemove(context, catalog);
                        // Example: a cache of 3 holding catalog gives a new array of 2. Entries
                        // whose sid differs from catalog's are copied in order.
                        favs = new Catalog[response.getFavorites().length];
                        for (final Catalog f : response.getFavorites()) {
                            // Stops at the first null entry and ignores everything after it.
                            if (f == null) {
                                break;
                            }
                            if (!f.getSid().equals(catalog.getSid())) {
                                favs[index++] = f;
                            }
                        }
                        favs = Arrays.copyOf(favs, index);
                        break;
                    }
                    case ADD: {
                        sendIfNeedAdd(context, catalog);
                        boolean isContains = false;
                        // Slot 0 is reserved for the new item and the existing entries shift by
                        // one. For example, cached [A, B] plus C gives [C, A, B].
                        int addIndex = 1;
                        favs = new Catalog[response.getFavorites().length + 1];
                        for (final Catalog f : response.getFavorites()) {
                            if (f == null) {
                                break;
                            }
                            if (f.getSid().equals(catalog.getSid())) {
                                isContains = true;
                            }
                            favs[addIndex++] = f;
                        }
                        favs[0] = catalog;
                        // If the sid is already present, the cached list is returned unchanged and
                        // nothing is sent to the server.
                        if (isContains) {
                            return response;
                        }
                        break;
                    }
                }
                if (catalog == null) {
                    return null;
                }
                response.setFavorites(favs);
                connection.open(reader, "catalog-server.example", "GET", false);
                // The server's reply is ignored; the task returns the locally edited list.
                connection.request(path, response);
                return response;
            } else {
                connection.open(reader, "catalog-server.example", "GET", false);
                final FavoriteResponse favoritesResponse = new FavoriteResponse();
                // The sample only supplies the class for parsing; the parsed server result is what
                // gets returned.
                result = connection.request(path, favoritesResponse);
                if (result != null) {
                    if (result.getFavorites() != null) {
                        return result;
                    }
                }
                return result;
            }

        }  catch (NetworkException e) {
            // Only network failures of an add or delete are queued for resend; other exceptions
            // are just logged and reported.
            if (catalog != null && command != null) {
                saveCommand(catalog, command);
            }
            setErrorMsg(context.getResources().getString(R.string.network_error));
            AppLog.e("alrafen", e.getMessage());
            response = null;
        }  catch (Exception e) {
            setErrorMsg(e.getMessage());
            AppLog.e("alrafen", e.getMessage());
            response = null;
        }
        // Both catch blocks set response to null, so any failure returns null, while success paths
        // return from inside the try.
        return (!path.equals("/user/api/favorites")) ? response : null;
    }

    /**
     * Appends one command under 1-based keys. For example, with count 2 it writes count 3, sid3
     * and command3, storing the command as its ordinal.
     */
    private void saveCommand(Catalog catalog, Command command) {

        SharedPreferences pref = context.getSharedPreferences("com.delivery.test.favorites"
                , Context.MODE_PRIVATE);
        int count = pref.getInt("count", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("count", count + 1);
        count++;
        editor.putString("sid" + count, catalog.getSid());
        editor.putInt("command" + count, command.ordinal());
        // commit writes synchronously, so the command is stored before the task continues.
        editor.commit();
    }

    private void resendSavedCommand() {

        SharedPreferences pref = context.getSharedPreferences("com.delivery.test.favorites"
                , Context.MODE_PRIVATE);
        // Each command that is sent is removed and lowers count by one. A command that fails stays
        // saved, moved down past the sent ones so that it stays within count, and the loop goes
        // on to the next one.
        final int count = pref.getInt("count", 0);
        if (count > 0) {
            int countResend = 0;
            SharedPreferences.Editor editor = pref.edit();
            for (int i=1; i<=count; i++) {
                try {
                    final String sid = pref.getString("sid" + i, "");
                    final int commandOrdinal = pref.getInt("command" + i, -1);
                    // Slots with a missing sid or command are skipped and are not counted as sent.
                    if (!sid.isEmpty() && commandOrdinal != -1) {
                        Command command = Command.values()[commandOrdinal];
                        final FavoriteConnection connection = new FavoriteConnection();
                        // Uses the model's cached stamp directly, without the forceGetStamp
                        // fallback that setStampParam has.
                        connection.setParam("stamp"
                                , AlrafenModel.getInstance().stamp);
                        connection.setParam("sid", sid);
                        switch (command) {
                            case DELETE: {
                                connection.setParam("action", "delete");
                                break;
                            }
                            case ADD: {
                                connection.setParam("action", "add");
                                break;
                            }
                        }
                        connection.open(new FavoriteReader()
                                , "catalog-server.example", "GET", false);
                        final FavoriteResponse favoritesResponse = new FavoriteResponse();
                        // The reply is not read; finishing without an exception counts as sent.
                        connection.request("/user/api/favorite", favoritesResponse);
                        countResend++;
                        editor.putInt("count", count - countResend);
                        editor.remove("sid" + i);
                        editor.remove("command" + i);
                        editor.commit();
                    }
                }  catch (NetworkException e) {
                    setErrorMsg(context.getResources().getString(R.string.network_error));
                    AppLog.e("alrafen", e.getMessage());
                }  catch (Exception e) {
                    setErrorMsg(e.getMessage());
                    AppLog.e("alrafen", e.getMessage());
                }
                // Example: with three saved commands, if slot 1 sends, slot 2 fails and slot 3
                // sends, then slot 2 moves to slot 1 and count ends at 1.
                if (countResend > 0 && pref.contains("sid" + i)) {
                    editor.putString("sid" + (i - countResend), pref.getString("sid" + i, ""));
                    editor.putInt("command" + (i - countResend), pref.getInt("command" + i, -1));
                    editor.remove("sid" + i);
                    editor.remove("command" + i);
                    editor.commit();
                }
            }
        }
    }

    private Catalog getCatalogFromShopInfo(final ShopResponse.ShopInfo shopInfo) {
        final Catalog c = new Catalog();
        c.setSid(shopInfo.getSid());
        c.setShop_id(shopInfo.getShop_id());
        c.setCompany_name(shopInfo.getCompany_name());
        c.setCompany_url(shopInfo.getCompany_url());
        c.setContact_city(shopInfo.getContact_city());
        c.setScope(shopInfo.getScope());
        c.setContact_address(shopInfo.getContact_address());
        c.setContact_email(shopInfo.getContact_email());
        c.setContact_phone(shopInfo.getContact_phone());
        c.setLogotype_url(shopInfo.getLogotype_url());
        c.setLogotype_thumbnail(shopInfo.getLogotype_thumbnail());
        return c;
    }
}
