/*
 * Builds custom Android dialogs from a layout whose views use fixed ids for a title, a message and
 * three button slots, each slot being either a Button or a plain TextView. buildDialog does the
 * work; the create helpers turn strings or string resource ids into the text and listener lists it
 * takes, where list index 0, 1 and 2 feed the negative, neutral and positive slots. Each build
 * call overwrites the public fields with the views of the newest dialog, so they describe only the
 * last one built. createInfoDialog builds a buttonless dialog and keeps it in dialog, so the next
 * such call cancels it first.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.nuremberg.R;

import java.util.ArrayList;
import java.util.List;

public class AlertDialogBuilder {
    public List<DialogInterface.OnClickListener> listeners;
    /**
     * Each slot has a Button field and a TextView field; after a build at most one of the pair is
     * set, chosen by the type of view the layout has under that id.
     */
    public Button negativeButton;
    public TextView negativeTextView;
    public TextView neutralTextView;
    public Button neutralButton;
    /**
     * Set only by createInfoDialog; buildDialog returns its dialog without storing it here.
     */
    public Dialog dialog;
    public Button positiveButton;
    public TextView positiveTextView;
    public int layoutId;
    public String message;
    public String title;
    public TextView titleView;
    public TextView subtitleView;
    public TextView textView;
    public List<String> buttonTexts;

    /**
     * Holds one shared instance, created when Holder is first used; the public constructor still
     * lets callers make separate builders with their own fields.
     */
    public static class Holder {
        public static final AlertDialogBuilder AlertDialogFactory = new AlertDialogBuilder();
    }

    /**
     * Returns the dialog without showing it. The layout must contain dialog_title and dialog_text,
     * since both views are used without a null check on every path.
     */
    public Dialog buildDialog(Context context, String title, String message, List<String> buttonTexts, final List<DialogInterface.OnClickListener> listeners, int layoutId) {
        this.listeners = listeners;
        this.title = title;
        this.message = message;
        this.buttonTexts = buttonTexts;
        // Cleared first so that a slot missing from this layout does not keep a view from an
        // earlier dialog.
        this.negativeButton = null;
        this.neutralButton = null;
        this.positiveButton = null;
        this.negativeTextView = null;
        this.neutralTextView = null;
        this.positiveTextView = null;
        final Dialog newDialog = new Dialog(context);
        // The no-title feature must be requested before setContentView.
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newDialog.setContentView(layoutId);
        this.layoutId = layoutId;
        newDialog.setCancelable(true);
        this.titleView = (TextView) newDialog.findViewById(R.id.dialog_title);
        this.textView = (TextView) newDialog.findViewById(R.id.dialog_text);
        // Button is tested before TextView because every Button is also a TextView; an absent id
        // yields null, which fails both tests and leaves the pair null.
        if (newDialog.findViewById(R.id.dialog_negativeButton) instanceof Button) {
            this.negativeButton = (Button) newDialog.findViewById(R.id.dialog_negativeButton);
        } else if (newDialog.findViewById(R.id.dialog_negativeButton) instanceof TextView) {
            this.negativeTextView = (TextView) newDialog.findViewById(R.id.dialog_negativeButton);
        }
        if (newDialog.findViewById(R.id.dialog_neutralButton) instanceof Button) {
            this.neutralButton = (Button) newDialog.findViewById(R.id.dialog_neutralButton);
        } else if (newDialog.findViewById(R.id.dialog_neutralButton) instanceof TextView) {
            this.neutralTextView = (TextView) newDialog.findViewById(R.id.dialog_neutralButton);
        }
        if (newDialog.findViewById(R.id.dialog_positiveButton) instanceof Button) {
            this.positiveButton = (Button) newDialog.findViewById(R.id.dialog_positiveButton);
        } else if (newDialog.findViewById(R.id.dialog_positiveButton) instanceof TextView) {
            this.positiveTextView = (TextView) newDialog.findViewById(R.id.dialog_positiveButton);
        }
        // Blank or whitespace-only titles hide the view.
        if (title == null || title.trim().isEmpty()) {
            this.titleView.setVisibility(View.GONE);
        } else {
            this.titleView.setText(title);
        }
        if (message == null) {
            this.textView.setVisibility(View.GONE);
        } else {
            // The title gets the question icon when the message's last '?' is its final character,
            // e.g. "Continue?" has it at 8 > 9 - 2, and the information icon otherwise, e.g. "Why?
            // Because." (3 > 11 is false). The icon is set even when the title view is hidden, and
            // resources come from AGApplication.appContext, not the context argument.
            this.titleView.setCompoundDrawablesWithIntrinsicBounds(AGApplication.appContext.getResources().getDrawable(message.lastIndexOf("?") > message.length() - 2 ? R.drawable.question : R.drawable.information), null, null, null);
            this.textView.setText(message);
        }
        // Without both lists no listener is attached and every slot found is hidden.
        if (buttonTexts == null || listeners == null) {
            this.negativeButton.setVisibility(View.GONE);
            this.neutralButton.setVisibility(View.GONE);
            this.positiveButton.setVisibility(View.GONE);
            if (this.negativeTextView != null) {
                this.negativeTextView.setVisibility(View.GONE);
            }
            if (this.neutralTextView != null) {
                this.neutralTextView.setVisibility(View.GONE);
            }
            if (this.positiveTextView == null) {
                // Returning here keeps the wiring below from reading the null lists.
                return newDialog;
            }
            this.positiveTextView.setVisibility(View.GONE);
            return newDialog;
        }
        // Slot 0 is wired only when both lists have an entry. Slots left unwired keep whatever
        // visibility the layout gives them.
        if (buttonTexts.size() > 0 && listeners.size() > 0) {
            if (this.negativeButton != null) {
                this.negativeButton.setText(buttonTexts.get(0));
                this.negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // listeners is captured per dialog, so a later call on this builder does
                        // not change what an earlier dialog invokes.
                        if (listeners.get(0) != null) {
                            listeners.get(0).onClick(newDialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        // cancel() runs after the listener, even a null one, and unlike dismiss()
                        // also notifies any cancel listener registered on the dialog.
                        newDialog.cancel();
                    }
                });
                this.negativeButton.setVisibility(View.VISIBLE);
            } else if (this.negativeTextView != null) {
                this.negativeTextView.setText(buttonTexts.get(0));
                this.negativeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listeners.get(0) != null) {
                            listeners.get(0).onClick(newDialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        newDialog.cancel();
                    }
                });
                this.negativeTextView.setVisibility(View.VISIBLE);
            }
        }
        // Entries at index 1 feed the neutral slot, which reports BUTTON_NEUTRAL.
        if (buttonTexts.size() > 1 && listeners.size() > 1) {
            if (this.neutralButton != null) {
                this.neutralButton.setText(buttonTexts.get(1));
                this.neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listeners.get(1) != null) {
                            listeners.get(1).onClick(newDialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                        newDialog.cancel();
                    }
                });
                this.neutralButton.setVisibility(View.VISIBLE);
            } else if (this.neutralTextView != null) {
                this.neutralTextView.setText(buttonTexts.get(1));
                this.neutralTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listeners.get(1) != null) {
                            listeners.get(1).onClick(newDialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                        newDialog.cancel();
                    }
                });
                this.neutralTextView.setVisibility(View.VISIBLE);
            }
        }
        // The positive slot needs a third listener and takes its text from index 2.
        if (buttonTexts.size() > 0 && listeners.size() > 2) {
            if (this.positiveButton != null) {
                this.positiveButton.setText(buttonTexts.get(2));
                this.positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listeners.get(2) != null) {
                            listeners.get(2).onClick(newDialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        newDialog.cancel();
                    }
                });
                this.positiveButton.setVisibility(View.VISIBLE);
            } else if (this.positiveTextView != null) {
                this.positiveTextView.setText(buttonTexts.get(2));
                this.positiveTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listeners.get(2) != null) {
                            listeners.get(2).onClick(newDialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        newDialog.cancel();
                    }
                });
                this.positiveTextView.setVisibility(View.VISIBLE);
            }
        }
        return newDialog;
    }

    /**
     * Builds a dialog on the fixed alert_dialog_4 layout with title, optional subtitle and message
     * but every button slot hidden, so the user closes it by cancelling it, as setCancelable(true)
     * allows. It is kept in dialog, and any dialog already kept there is cancelled first, so this
     * builder has at most one such dialog open at a time.
     */
    public Dialog createInfoDialog(Context context, String title, String subtitle, String message, String buttonText, DialogInterface.OnClickListener onClickListener) {
        ArrayList<String> buttons = new ArrayList<>(1);
        buttons.add(buttonText);
        new ArrayList<DialogInterface.OnClickListener>(1);
        this.layoutId = R.layout.alert_dialog_4;
        if (this.dialog != null) {
            this.dialog.cancel();
        }
        this.listeners = null;
        this.title = title;
        this.message = message;
        this.buttonTexts = buttons;
        this.negativeButton = null;
        this.neutralButton = null;
        this.positiveButton = null;
        this.negativeTextView = null;
        this.neutralTextView = null;
        this.positiveTextView = null;
        this.dialog = new Dialog(context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.alert_dialog_4);
        this.layoutId = R.layout.alert_dialog_4;
        this.dialog.setCancelable(true);
        this.titleView = (TextView) this.dialog.findViewById(R.id.dialog_title);
        this.subtitleView = (TextView) this.dialog.findViewById(R.id.dialog_title_2);
        this.textView = (TextView) this.dialog.findViewById(R.id.dialog_text);
        if (this.dialog.findViewById(R.id.dialog_negativeButton) instanceof Button) {
            this.negativeButton = (Button) this.dialog.findViewById(R.id.dialog_negativeButton);
        } else if (this.dialog.findViewById(R.id.dialog_negativeButton) instanceof TextView) {
            this.negativeTextView = (TextView) this.dialog.findViewById(R.id.dialog_negativeButton);
        }
        if (this.dialog.findViewById(R.id.dialog_neutralButton) instanceof Button) {
            this.neutralButton = (Button) this.dialog.findViewById(R.id.dialog_neutralButton);
        } else if (this.dialog.findViewById(R.id.dialog_neutralButton) instanceof TextView) {
            this.neutralTextView = (TextView) this.dialog.findViewById(R.id.dialog_neutralButton);
        }
        if (this.dialog.findViewById(R.id.dialog_positiveButton) instanceof Button) {
            this.positiveButton = (Button) this.dialog.findViewById(R.id.dialog_positiveButton);
        } else if (this.dialog.findViewById(R.id.dialog_positiveButton) instanceof TextView) {
            this.positiveTextView = (TextView) this.dialog.findViewById(R.id.dialog_positiveButton);
        }
        // Unlike buildDialog, only null hides the title; a blank title is set as text.
        if (title == null) {
            this.titleView.setVisibility(View.GONE);
        } else {
            this.titleView.setText(title);
        }
        // alert_dialog_4 must provide dialog_title_2, since the subtitle view is used without a
        // null check.
        if (subtitle == null) {
            this.subtitleView.setVisibility(View.GONE);
        } else {
            this.subtitleView.setText(subtitle);
        }
        if (message == null) {
            this.textView.setVisibility(View.GONE);
        } else {
            // Same icon choice as in buildDialog, decided by the message's final character.
            this.titleView.setCompoundDrawablesWithIntrinsicBounds(AGApplication.appContext.getResources().getDrawable(message.lastIndexOf("?") > message.length() - 2 ? R.drawable.question : R.drawable.information), null, null, null);
            this.textView.setText(message);
        }
        this.negativeButton.setVisibility(View.GONE);
        this.neutralButton.setVisibility(View.GONE);
        this.positiveButton.setVisibility(View.GONE);
        if (this.negativeTextView != null) {
            this.negativeTextView.setVisibility(View.GONE);
        }
        if (this.neutralTextView != null) {
            this.neutralTextView.setVisibility(View.GONE);
        }
        if (this.positiveTextView != null) {
            this.positiveTextView.setVisibility(View.GONE);
        }
        return this.dialog;
    }

    /**
     * Resolves four string ids through ResourceProvider, then passes the positive text and
     * listener into the first, negative, position of createDialogWithTwoButtons. They therefore
     * fill the dialog_negativeButton view and the listener receives BUTTON_NEGATIVE, while the
     * negative pair fills the neutral slot with BUTTON_NEUTRAL.
     */
    public Dialog createDialogFromFourResIds(Context context, int titleId, int textId, int positiveButtonTextId, int negativeButtonTextId, DialogInterface.OnClickListener positiveOnClickListener, DialogInterface.OnClickListener negativeOnClickListener) {
        ResourceProvider resourceProvider = ResourceProvider.getInstance();
        String title = resourceProvider.getPackageLocaleResource(context, titleId);
        String message = resourceProvider.getPackageLocaleResource(context, textId);
        String positiveButtonText = resourceProvider.getPackageLocaleResource(context, positiveButtonTextId);
        String negativeButtonText = resourceProvider.getPackageLocaleResource(context, negativeButtonTextId);
        this.layoutId = R.layout.alert_dialog;
        return createDialogWithTwoButtons(context, title, message, positiveButtonText, negativeButtonText, positiveOnClickListener, negativeOnClickListener, R.layout.alert_dialog);
    }

    /**
     * Resolves three string ids and delegates, so the single button lands in slot 0 as described
     * for createDialogWithPositiveButton.
     */
    public Dialog createDialogFromThreeResIds(Context context, int titleId, int textId, int positiveButtonTextId, DialogInterface.OnClickListener positiveOnClickListener) {
        ResourceProvider resourceProvider = ResourceProvider.getInstance();
        return createDialogWithPositiveButton(context, resourceProvider.getPackageLocaleResource(context, titleId), resourceProvider.getPackageLocaleResource(context, textId), resourceProvider.getPackageLocaleResource(context, positiveButtonTextId), positiveOnClickListener);
    }

    /**
     * Builds a one-button dialog on the given layout. A null text hides every slot; a null
     * listener still wires slot 0, whose click then only cancels the dialog. The single entry sits
     * at index 0, so it fills the negative slot and reports BUTTON_NEGATIVE.
     */
    public Dialog createDialogWithLayout(Context context, String title, String message, String postiveButtonText, DialogInterface.OnClickListener positiveButtonListener, int layout) {
        List<String> buttons = new ArrayList<>(1);
        buttons.add(postiveButtonText);
        List<DialogInterface.OnClickListener> listeners = new ArrayList<>(1);
        listeners.add(positiveButtonListener);
        if (postiveButtonText == null) {
            buttons = null;
        }
        return buildDialog(context, title, message, buttons, listeners, layout);
    }

    /**
     * Same as createDialogWithLayout on alert_dialog, except that a null listener also hides every
     * slot; the one button likewise fills slot 0 and reports BUTTON_NEGATIVE.
     */
    public Dialog createDialogWithPositiveButton(Context context, String title, String message, String postiveButtonText, DialogInterface.OnClickListener positiveButtonListener) {
        List<String> buttons = new ArrayList<>(1);
        buttons.add(postiveButtonText);
        List<DialogInterface.OnClickListener> listeners = new ArrayList<>(1);
        listeners.add(positiveButtonListener);
        if (postiveButtonText == null) {
            buttons = null;
        }
        if (positiveButtonListener == null) {
            listeners = null;
        }
        this.layoutId = R.layout.alert_dialog;
        return buildDialog(context, title, message, buttons, listeners, R.layout.alert_dialog);
    }

    /**
     * Index 0 holds the negative pair and index 1 the positive pair; buildDialog maps index 1 to
     * the neutral slot, so the positive listener receives BUTTON_NEUTRAL and the positive slot
     * stays unwired with only two listeners.
     */
    public Dialog createDialogWithTwoButtons(Context context, String title, String message, String negativeButtonText, String positiveButtonText, DialogInterface.OnClickListener negativeButtonListener, DialogInterface.OnClickListener positiveButtonListener, int layout) {
        List<String> buttons = new ArrayList<>(2);
        buttons.add(negativeButtonText);
        buttons.add(positiveButtonText);
        List<DialogInterface.OnClickListener> listeners = new ArrayList<>(2);
        listeners.add(negativeButtonListener);
        listeners.add(positiveButtonListener);
        return buildDialog(context, title, message, buttons, listeners, layout);
    }
}
