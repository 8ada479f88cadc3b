/*
 * Shows how many credits the user has left in the current mode as a text bar, and hides itself
 * when none are left. Each constructor wraps a listener with ProxyFactory.newRunOnUIThreadProxy.
 * The view registers that listener with the application's credit store when attached and
 * unregisters it when detached, so store updates reach updateCredits. Credits are also read again
 * after inflation and each time the window becomes visible. In edit mode no listener is built, and
 * a sample count of 15 is shown instead.
 */
package com.zaltadex.cds.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.helpers.CreditStore;
import com.zaltadex.cds.utils.ProxyFactory;

/**
 * This view displays credits remaining to the user
 *
 *
 */
public class CreditsBarView extends TextView {
    private static final String sTag = CreditsBarView.class.getSimpleName();

    /**
     * Null only in edit mode, and every register and unregister call is skipped in edit mode, so
     * the null never reaches the credit store.
     */
    private final CreditStore.CreditsListener mCreditsListener;

    public CreditsBarView(Context context) {
        super(context);
        // Create the proxies.
        if (isInEditMode()) {
            mCreditsListener = null;
        } else {
            // The context must be an Activity; with any other context this cast throws
            // ClassCastException at construction.
            mCreditsListener = ProxyFactory.newRunOnUIThreadProxy((Activity) getContext(),
                    CreditStore.CreditsListener.class,
                    new CreditStore.CreditsListener() {

                        @Override
                        public void creditsUpdated() {
                            updateCredits();
                        }
                    });
        }
    }

    public CreditsBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Create the proxies.
        if (isInEditMode()) {
            mCreditsListener = null;
        } else {
            mCreditsListener = ProxyFactory.newRunOnUIThreadProxy((Activity) getContext(),
                    CreditStore.CreditsListener.class,
                    new CreditStore.CreditsListener() {
                        @Override
                        public void creditsUpdated() {
                            updateCredits();
                        }
                    });
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            setText(getContext().getResources().getString(R.string.bar_credits_remaining, 15));
        } else {
            updateCredits();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(sTag, "onAttachedToWindow()");
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            getLwmApplication().getCreditStore().registerListener(mCreditsListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            // Must pass the same instance that was registered on attach, which is why the proxy is
            // built once and kept in a final field.
            getLwmApplication().getCreditStore().unregisterListener(mCreditsListener);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE && !isInEditMode()) {
            updateCredits();
        }
    }

    /**
     * Get our credits and update the screen.
     */
    protected void updateCredits() {
        final int credits = getLwmApplication().getCreditStore().getCreditsForCurrentMode();

        // Zero hides the bar completely, and one uses the singular string with no number. Any
        // other value, negatives included, is formatted into the plural string; for example, 3 is
        // passed as its argument.
        switch (credits) {
        case 0:
            setVisibility(View.GONE);
            break;
        case 1:
            setVisibility(View.VISIBLE);
            // Singular case.
            setText(getResources().getString(R.string.bar_credits_remaining_singluar));
            break;
        default:
            setVisibility(View.VISIBLE);
            setText(getResources().getString(R.string.bar_credits_remaining, credits));
            break;
        }

    }

    private LwmMusicStoreApp getLwmApplication() {
        return (LwmMusicStoreApp) getContext().getApplicationContext();
    }
}
