/*
 * Turns storefront failures into text for the user and shows it either as a short toast
 * (non-fatal) or as an error dialog under the shared error title (fatal). Every show and dialog
 * method gets its message from getErrorText. For an EnhancedHttpResponseException, getErrorText
 * builds a string-resource field name from the error code and optional sub code and falls back to
 * the server's description. Other exceptions map to one of two fixed messages, depending on
 * whether the HTTP status was 500.
 */
package com.zaltadex.cds.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.R;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.ErrorResponse;
import com.onmobile.apache.http.client.HttpResponseException;

import java.lang.reflect.Field;
import java.util.Locale;

public class StorefrontErrorHelper {
	
	private static final String sTag = LogHelper.getLogTag(StorefrontErrorHelper.class);

	public static void showNonFatal(Context ctx, EnhancedHttpResponseException e) {
		Toast.makeText(ctx, getErrorText(e, ctx.getResources()), Toast.LENGTH_SHORT).show();
	}
	
	public static void showFatal(Context ctx, EnhancedHttpResponseException e) {
		Dialog d = getFatalDialog(ctx, e);
		d.show();
	}

	public static Dialog getFatalDialog(Context ctx, EnhancedHttpResponseException e) {
		return Dialogs.createErrorDialog(ctx, ctx.getResources().getString(R.string.dialog_error_title), getErrorText(e, ctx.getResources()), false);
	}

	/**
	 * Overload resolution uses the static type, so a caller holding an
	 * EnhancedHttpResponseException typed as Exception lands here. The instanceof check in
	 * getErrorText(Exception, Resources) still routes it to the code-based lookup.
	 */
	public static void showNonFatal(Context ctx, Exception e) {
		Toast.makeText(ctx, getErrorText(e, ctx.getResources()), Toast.LENGTH_SHORT).show();
	}
	
	public static void showFatal(Context ctx, Exception e) {
		Dialog d = getFatalDialog(ctx, e);
		d.show();
	}

	public static Dialog getFatalDialog(Context ctx, Exception e) {
		return Dialogs.createErrorDialog(ctx, ctx.getResources().getString(R.string.dialog_error_title), getErrorText(e, ctx.getResources()), false);
	}

	public static String getErrorText(EnhancedHttpResponseException e, Resources res) {
		ErrorResponse error = e.getErrorResponse();
		// Without a code no resource name can be built, so the server's description is returned as
		// is and no lookup is tried.
		if (error.getCode() == null) {
			Log.d(sTag, String.format("Error response, code: %s, sub code: %s, summary: %s, description: %s", "Null", (error.getSubCode()==null?"-":error.getSubCode()), error.getSummary(), error.getDescription()));
			return error.getDescription();
		}

        Log.d(sTag, String.format("Error response, code: %s, sub code: %s, summary: %s, description: %s", error.getCode().name(), (error.getSubCode()==null?"-":error.getSubCode()), error.getSummary(), error.getDescription()));

		// Look up a localized message named after the error code (and sub code, if any)
		try {
			if (error.getSubCode() != null) {
				try {
					// Lowercasing with Locale.ENGLISH keeps the field name independent of the
					// device locale. For example, a code named FOO with sub code Bar looks up
					// sf_error_foo_bar.
					Field field = R.string.class.getField("sf_error_" + error.getCode().name().toLowerCase(Locale.ENGLISH) + "_" + error.getSubCode().toLowerCase(Locale.ENGLISH));
					int id = field.getInt(null);
					return res.getString(id);
				} catch (NoSuchFieldException nsE) {
                    // A missing code-plus-sub-code field is not an error; control falls through to
                    // the code-only name.
                    Log.d(sTag, nsE.toString());
				}
			}

			try {
				// With the same example this looks up sf_error_foo, and it also handles responses
				// that carry no sub code.
				Field field = R.string.class.getField("sf_error_" + error.getCode().name().toLowerCase(Locale.ENGLISH));
				int id = field.getInt(null);
				return res.getString(id);
			} catch (NoSuchFieldException nsE) {
                Log.d(sTag, nsE.toString());
			}
			
		} catch (Exception ex) {
			// Any other failure while reading the field or loading the string ends up here and
			// falls back to the description below.
			Log.w(sTag, "Failed to inspect R", ex);
		}
		
		return error.getDescription();
	}

    public static String getErrorText(Exception e, Resources res) {
        String result = null;
        if (e instanceof EnhancedHttpResponseException) {
            result = getErrorText((EnhancedHttpResponseException)e, res);
        }
        else {
            // Only status 500 gets its own message; every other status and every non-HTTP
            // exception shares the generic text.
            if (e instanceof HttpResponseException && ((HttpResponseException) e).getStatusCode() == 500) {
                result = res.getString(R.string.internal_server_error);
            }
            else {
                result = res.getString(R.string.generic_server_error);
            }
        }
        return result;
    }

}
