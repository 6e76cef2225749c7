/*
 * Hosts the pages of one tab. Each page is started through the activity group under its url; its
 * window's decor view is added to a ViewFlipper and the url is pushed onto a TabStack, so the
 * flipper's children and the stack entries follow the same order. Going back either drops the top
 * page, or clears down to a named page and fires the back event on the page then on top. With a
 * single page, back is passed to the parent activity.
 */
package com.peldelia.emp.client.core.activitys;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.obrora.xth.R;
import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.nativemodel.mydefined.tabhost.TabStack;
import com.peldelia.emp.client.uitl.Log4j;

/**
 * 标签页窗口容口,作为标签页的子元素加载
 * 这个TabActivity只负责加载跟监听标签页弹回事件
 */
public class BaseGroupActivity extends BaseActivity {
    /**
     * Holds one decor view per open page, in the same order as the urls in stack.
     */
    protected ViewFlipper vf;
    protected TabStack stack;

    public void back(String page, String params) {
        if (stack.size() > 1) {
            vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
            //如果页面为空跳转到上一个页面
            if (page == null) {
                // With no target page, the previous view is shown, then the last view and the last
                // stack entry are removed together.
                vf.showPrevious();
                vf.removeViewAt(stack.size() - 1);
                stack.pop();
                //跳到指定页面
            } else {
                if (stack.size() != 0) {
                    int index = stack.getIndexByViewsName(getReallyPage(page));
                    if(index != -1){
                        // The index is decremented before clearStack(index), which removes index+1
                        // entries from the top, so the page found is on top.
                        index--;
                        clearStack(index);
                        vf.showNext();
                        doTabBack(params);
                    }else{
                        AppException.raise("tab 页签中不存在"+page);
                    }

                }
            }
        } else {
            // With one page or none left, back is delegated to the parent activity's pressBackKey.
            BaseActivity ba = (BaseActivity) getParent();
            ba.pressBackKey();
        }
    }

    /**
     * 清空所有的元素
     */
    public void clearStack() {
        vf.removeAllViews();
        stack.clear();
    }

    /**
     * 清除index之后的元素
     * 0 到 index 是要保留的
     * @param index
     */
    public void clearStack(int index) {
        // Removes the last index+1 views. For example, with 4 views and index 1, removeViews(2, 2)
        // drops the views at positions 2 and 3 and keeps 0 and 1.
        vf.removeViews(stack.size() - (index +1), index+1);
        stack.popSome(index);
    }

    /**
     * 执行tab返回
     * @param param json形式的参数
     */
    public void doTabBack(String param) {
        // The url on top of the stack is also the id the page was started under in switchActivity,
        // so it finds that page's activity in the group. The back event is fired with the JSON
        // parameters and false.
        String tempActivity = stack.top();
        Log4j.debug(tempActivity);
        BaseActivity ta = (BaseActivity) getMactivityGroup().getActivity(tempActivity);
        Log4j.debug(ta.toString());
        Log4j.debug(param);
        ta.fireOnBackEvent(param, false);
    }


    @Override
    public void goBack(String page, String params,boolean paramIsObject) {
        // paramIsObject is not used; the parameters are passed on as a string.
        back(page, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_content);
        stack = new TabStack();
        vf = (ViewFlipper) findViewById(R.tab.content);
        Intent intent = getIntent();
        if (intent != null) {
            // The first page comes from the "url" extra, converted by getReallyPage. A missing
            // "jsonData" is sent as the empty object "{}", and with no url no page is opened.
            String page = intent.getStringExtra("url");
            String param = intent.getStringExtra("jsonData");
            if (param == null) {
                param = "{}";
            }
            if (page != null) {
                switchActivity(getReallyPage(page), param, R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed while more than one page is open. With one page, false is returned
            // without calling the superclass.
            if (stack.size() > 1) {
                back(null, "{}");
                return true;
            } else {
                return false;
            }
        }
        return super.onKeyDown(keyCode, msg);
    }

    public void switchActivity(String url, String jsonData, int in, int out) {
        App app = (App) this.getApplicationContext();
        // If the application gives no model of type "utile", the activity group still starts the
        // page, with an empty intent.
        ActivityModel am = app.getInstance("utile");
        Intent intent = new Intent();
        if (am != null) {
            intent.setClassName(this.getPackageName(), am.getClassName());
            intent.putExtra("jsonData", jsonData);
            intent.putExtra("jsUrl", url);
            intent.putExtra("model", am.getClassName());
            am.setUsed(true);
        }
        // The url doubles as the page's id in the activity group, which doTabBack relies on to
        // find the page again.
        Window w = getMactivityGroup().startActivity(url, intent);
        View wd = w.getDecorView();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Makes the page's decor view fill the flipper.
        wd.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        //动画XML资源不存在时因忽略
        try {
            vf.setInAnimation(AnimationUtils.loadAnimation(this, in));
            vf.setOutAnimation(AnimationUtils.loadAnimation(this, out));
        } catch (Resources.NotFoundException e) {
            //Ignored
        }
        // The view is added and shown and the url pushed together, so view positions and stack
        // positions stay matched.
        vf.addView(wd);
        vf.showNext();
        stack.push(url);
    }

}
