package ru.ellenia.in.net.store;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

/**
 * Ответ сервера на вопрос: текст об успехе, или текст ошибки.
 */
public class StoreResponse implements AbstractResponse, Serializable {

    private String success;
    private String error;

    public String getSuccess() {
        return success;
    }

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Override
    public String getErrorMessage() {
        return error;
    }
}
