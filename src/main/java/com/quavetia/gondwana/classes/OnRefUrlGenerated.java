/*
 * Callback that receives either a generated Uri or the exception that stopped it.
 */
package com.quavetia.gondwana.classes;

import android.net.Uri;

public interface OnRefUrlGenerated {
    void onGenerateSuccess(Uri uri);

    void onGenerateFailed(Exception e);
}
