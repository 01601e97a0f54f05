package hu.teldalix.sdmp;

import android.os.Bundle;
import android.widget.ListView;

import hu.teldalix.sdmp.command.Command;
import hu.teldalix.sdmp.tts.Speech;
import hu.teldalix.sdmp.tts.TextToSpeechCallback;
import hu.teldalix.sdmp.util.CommandAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the voice commands; each row can speak its word and show its help.
 */
public class CommandsActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_commands;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new CommandAdapter(this, new ArrayList<Command>(Arrays.asList(Command.values()))));
    }

    @Override
    public void afterPermissionsGranted() {
    }

    /**
     * Speaks the text once the speech engine is ready. Speech drops a request while an utterance
     * is in progress; with interrupt the new text cuts that one off instead.
     */
    public void sayWhenReady(final String text, boolean interrupt) {
        Speech speech = Speech.getInstance(getApplicationContext());
        if (interrupt) {
            speech.setInprogress(false);
        }
        speech.textToQueue(new TextToSpeechCallback() {
            @Override
            protected String getText() {
                return text;
            }
        });
    }
}
