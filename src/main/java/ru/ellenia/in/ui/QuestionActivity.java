/*
 * Sends the text typed on the question screen: each tap of the send button starts a StoreTask with
 * that text, and a StoreReceiver built for this activity takes the server's answer.
 */
package ru.ellenia.in.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.lid.android.commons.auth.Params;

import ru.alrafen.autogeo.R;
import ru.ellenia.in.net.store.StoreReceiver;
import ru.ellenia.in.net.store.StoreTask;

/**
 * <code><pre>
 * CLASS:
 *  Вопрос магазину.
 *
 * RESPONSIBILITIES:
 *  Отправляет введённый текст; ответ сервера показывает StoreReceiver.
 * </pre></code>
 */
public class QuestionActivity extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        setTitle(R.string.question);
        final EditText text = (EditText) findViewById(R.id.questionEditText);
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task with the text as it stands then, so tapping again
                // starts another task; the empty Params array is there only because execute takes
                // varargs.
                new StoreTask(QuestionActivity.this, new StoreReceiver(QuestionActivity.this), R.string.loading,
                        text.getText().toString()).execute(new Params[0]);
            }
        });
    }
}
