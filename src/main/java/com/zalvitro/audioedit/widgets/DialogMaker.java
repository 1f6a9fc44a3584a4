/*
 * Keeps one progress dialog in a static field and routes every show call through showDialog.
 * showDialog creates the dialog, reuses it when the context is the same object, or dismisses it
 * and builds a new one for a different context. dismissDialog and updateMessage act only on a
 * dialog that is currently showing.
 */
package com.zalvitro.audioedit.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class DialogMaker
{
    public static EasyProgressDialog progressDialog;

    public static void dismissDialog()
    {
        if (progressDialog == null)
        {
            return;
        }

        // A dialog that exists but is not showing stays in the field, so the next showDialog with
        // the same context reuses it.
        if (progressDialog.isShowing())
        {
            try
            {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception ignored)
            {
            }
        }
    }

    public static EasyProgressDialog showProgress(Context context, String msg)
    {
        // Cancelable, with no title and no cancel listener.
        return showDialog(context, null, msg, true, null);
    }

    public static EasyProgressDialog showCancelableProgress(Context context, String msg, boolean cancelable)
    {
        return showDialog(context, null, msg, cancelable, null);
    }


    @Deprecated
    public static EasyProgressDialog showDialog(Context context, String title, String msg, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        if (progressDialog == null)
        {
            progressDialog = new EasyProgressDialog(context, msg);
        } else
        {
            // Contexts are compared by identity. A dialog for the same context is reused and its
            // message is replaced with msg.
            if (progressDialog.getContext() != context)
            {
                String errMsg = "there is a leaked window here,orign context: " + progressDialog.getContext() + " now: " + context;
                dismissDialog();
                progressDialog = new EasyProgressDialog(context, msg);
            } else
            {
                progressDialog.updateMessage(msg);
            }
        }

        // These are applied on every call, so reusing the dialog replaces any earlier cancel
        // listener, even with null.
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
        return progressDialog;
    }

    public static void updateMessage(String message)
    {
        // Null or empty messages are ignored and the current text stays.
        if (progressDialog != null && progressDialog.isShowing() && !TextUtils.isEmpty(message))
        {
            progressDialog.updateMessage(message);
        }
    }
}
