// Small replacement for ActivityRouter: a route that runs code instead of opening an activity (gets the
// URL parameters as extras).
package com.github.mzule.activityrouter.router;

import android.content.Context;
import android.os.Bundle;

public interface MethodInvoker {
    void invoke(Context context, Bundle bundle);
}
