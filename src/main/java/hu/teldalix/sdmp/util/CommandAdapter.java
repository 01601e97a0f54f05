/*
 * Renders Command items as command_row rows, each with a name, a run button and a help button. The
 * run button casts the adapter's context to CommandsActivity and passes the command's i18 text to
 * sayWhenReady with false. The help button shows a tooltip built from the command's help string
 * resource.
 */
package hu.teldalix.sdmp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import hu.teldalix.sdmp.CommandsActivity;
import hu.teldalix.sdmp.R;
import hu.teldalix.sdmp.command.Command;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;

public class CommandAdapter extends ArrayAdapter<Command> {

    /**
     * Passes resource 0 because getView always inflates command_row itself instead of relying on
     * the default adapter layout.
     */
    public CommandAdapter(Context context, ArrayList<Command> commands) {
        super(context, 0, commands);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Command command = getItem(position);
        // Reuses a recycled row when one is given. The text and both listeners are set again on
        // every bind, so a recycled row never keeps the previous command's handlers.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.command_row, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.cmdName);
        name.setText(command.getI18());

        ImageButton btn = (ImageButton) convertView.findViewById(R.id.cmdBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter must be built with a CommandsActivity context; any other context
                // throws ClassCastException only when the button is clicked.
                CommandsActivity act = (CommandsActivity) getContext();
                act.sayWhenReady( command.getI18(), false);
            }
        });

        final ImageButton helpBtn = (ImageButton) convertView.findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeHelpBubble(helpBtn,command);
            }
        });

        return convertView;
    }

    private void makeHelpBubble(ImageButton help, Command command)
    {
        // Every row builds its tooltip with the same id 101, anchored above the help button. A
        // 30000 ms (30 s) value goes with the outside-touch close policy. getHelp is resolved as a
        // string resource id, so it must point to an existing string.
        Tooltip.Builder builder = new Tooltip.Builder(101)
                .anchor(help, Tooltip.Gravity.TOP)
                .closePolicy(new Tooltip.ClosePolicy()
                                .outsidePolicy(true, false)
                        , 30000)
                .text( getContext().getString(command.getHelp()) )
                .withArrow(true)
                .withOverlay(true)
                .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                .withStyleId( R.style.ToolTipLayoutCustomStyle);
        
        Tooltip.make( getContext(), builder.build() ).show();
    }
}
