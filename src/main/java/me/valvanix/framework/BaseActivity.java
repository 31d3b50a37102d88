/*
 * Base activity that keeps a static list of live instances so activities can be finished by class.
 * It can also act as a single instance among those flagged single, reports pause and resume to the
 * Umeng analytics agent, and holds at most one progress dialog at a time. Instances join the list
 * in onCreate and leave it in onDestroy.
 */
package me.valvanix.framework;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

public class BaseActivity extends FragmentActivity
{
    /**
     * Shared by all instances; adds and removes lock on this list.
     */
    private final static LinkedList<BaseActivity> mActivities = new LinkedList<BaseActivity>();

    // ==================================================
    private TSProgressDialog mPrgDlg;
    private boolean isSingle = false;

    private final Object mPrgDlgLock = new Object();

    protected final void hideProgress()
    {
        synchronized (mPrgDlgLock)
        {
            if (mPrgDlg != null)
            {
                mPrgDlg.dismiss();
                mPrgDlg = null;
            }
        }
    }

    public static void finishActivity(Class<? extends BaseActivity> c)
    {
        // Iterates over a copy so the shared list can change while activities finish. Only an
        // exact class match is finished, not subclasses.
        LinkedList<BaseActivity> list = new LinkedList<BaseActivity>(mActivities);
        for (BaseActivity activity : list)
        {
            if (activity.getClass() == c)
                activity.finish();
        }
    }

    public boolean isSingle()
    {
        return isSingle;
    }

    // 必须super, 因为super中添加了当前activity到全局变量中, 否则finishActivity(类名) 等函数可能会带来隐患.
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // isSingle is false by default, so a subclass must call setSingle(true) before
        // super.onCreate for other single activities to be finished here.
        if (isSingle)// 模拟单例mode
        {
            LinkedList<BaseActivity> list = new LinkedList<BaseActivity>(mActivities);
            for (BaseActivity activity : list)
            {
                if (activity.isSingle)
                {
                    activity.finish();
                }
            }
        }
        synchronized (mActivities)
        {
            mActivities.add(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Dismisses the progress dialog so it does not outlive the activity's window.
        hideProgress();

        synchronized (mActivities)
        {
            mActivities.remove(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    public void setSingle(boolean isSingle)
    {
        this.isSingle = isSingle;
    }

    protected final void showProgress(String title, String message)
    {
        synchronized (mPrgDlgLock)
        {
            if (mPrgDlg != null)
            {
                mPrgDlg.dismiss();
                mPrgDlg = null;
            }
            // Any earlier dialog is dismissed first, so at most one is held, and the lock keeps
            // show and hide from interleaving.
            mPrgDlg = TSProgressDialog.show(this, title, message);
        }
    }
}
