/*
 * Wraps an object in a dynamic proxy of one interface so that its calls, made from any thread, run
 * on the activity's UI thread. The handler invokes hashCode and equals directly and posts every
 * other method through runOnUiThread.
 */
package com.zaltadex.cds.utils;

import android.app.Activity;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ProxyFactory {

   private static final String sTag = LogHelper.getLogTag(ProxyFactory.class);

   public static <T> T newRunOnUIThreadProxy(Activity activity, Class<T> anInterface, T proxiedInstance) {
      InvocationHandler invocationHandler = new RunOnUIThreadInvocationHandler(activity, proxiedInstance);
      T proxy = (T)Proxy.newProxyInstance(anInterface.getClassLoader(), new Class[] { anInterface }, invocationHandler);
      return proxy;
   }

   private static class RunOnUIThreadInvocationHandler implements InvocationHandler {

      private final Activity mActivity;
      private final Object mTarget;

      public RunOnUIThreadInvocationHandler(Activity activity, Object target) {
         mActivity = activity;
         mTarget = target;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
         final Object result;
         final String methodName = method.getName();
         // hashCode and equals run at once on the caller's thread because their results must be
         // returned.
         if (methodName.equals("hashCode") || methodName.equals("equals")) {
            result = method.invoke(mTarget, args);
         } else {
            // Posted calls return null to the caller before the target runs, so return values are
            // dropped; a primitive return type would make the proxy throw on unboxing null.
            result = null;
            mActivity.runOnUiThread(new Runnable() {

               /**
                * {@inheritDoc}
                */
               @Override
               public void run() {
                  try {
                     method.invoke(mTarget, args);
                  } catch (Exception e) {
                     // A failing callback is logged and finishes the activity rather than reaching
                     // the caller.
                     Log.e(sTag, "Callback error.", e);
                     mActivity.finish();
                  }
               }
            });
         }
         return result;
      }
   }
}
