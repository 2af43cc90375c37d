// Stand-in for com.lark.injector.InjectorApplication, outside code that is not in the tree: a
// plain Application base class, so that MyHotpotApplication can start.
package com.lark.injector;

import android.app.Application;

public class InjectorApplication extends Application {
}
