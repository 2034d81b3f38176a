package d.a.a;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for an unidentified alert-dialog library, under the names the app uses (a small working
 * replacement): an {@link android.app.AlertDialog} built from its builder {@link a_2} with a title,
 * a message or a custom view, a positive button (with an optional text colour), an optional
 * negative button, and a one-button ({@link d_2}) or two-button ({@link b_2}) listener.
 */
public class a extends android.app.AlertDialog {
    private final int positiveColor;

    public a(final a_2 builder) {
        super(builder.context);
        positiveColor = builder.positiveColor;
        setTitle(builder.b);
        if (builder.c != null) {
            setMessage(builder.c);
        }
        if (builder.f != null) {
            setView(builder.f);
        }
        setButton(BUTTON_POSITIVE, builder.context.getText(builder.positiveText), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (builder.h != null) {
                    builder.h.b(a.this);
                }
            }
        });
        if (builder.negativeText != 0) {
            setButton(BUTTON_NEGATIVE, builder.context.getText(builder.negativeText), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (builder.h instanceof b_2) {
                        ((b_2) builder.h).a(a.this);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (positiveColor != 0) {
            getButton(BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(positiveColor));
        }
    }

    /** The builder: b title, c message, f custom view, h listener. */
    public static class a_2 {
        final Context context;
        public CharSequence b;
        public CharSequence c;
        public View f;
        public d_2 h;
        int positiveText = android.R.string.ok;
        int negativeText;
        int positiveColor;

        public a_2(Context context) {
            this.context = context;
        }

        /** Title from a string resource. */
        public void h(int titleRes) {
            b = context.getText(titleRes);
        }

        /** Message from a string resource. */
        public void c(int messageRes) {
            c = context.getText(messageRes);
        }

        /** Text of the positive button. */
        public void g(int textRes) {
            positiveText = textRes;
        }

        /** Text of the negative button; without it the dialog has one button. */
        public void e(int textRes) {
            negativeText = textRes;
        }

        /** Text colour (a colour resource) of the positive button. */
        public void f(int colorRes) {
            positiveColor = colorRes;
        }
    }

    /** One-button listener: b is the positive button. */
    public interface d_2 {
        void b(a dialog);
    }

    /** Two-button listener: a is the negative button, b the positive one. */
    public interface b_2 extends d_2 {
        void a(a dialog);
    }
}
