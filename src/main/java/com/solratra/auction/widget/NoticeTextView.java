/*
 * A vertical ticker that rotates a list of notice strings through two stacked TextViews. Each step
 * gives the incoming view the next string, then slides one view out and the other in. When the
 * slide-in ends, the next step starts, so the loop drives itself until isEnd is set. setNoticeList
 * stops any running loop and waits two seconds. It then shows a single string without animation,
 * or starts the loop for a longer list. clearAnim stops the loop. curIndex counts the strings
 * fetched and picks both the string and which view slides in.
 */
package com.solratra.auction.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solratra.auction.R;
import com.solratra.auction.utils.Utils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class NoticeTextView extends FrameLayout {

    private TextView tv1,tv2;
    private Animation outAnim,inAnim;
    private List<String> noticeList;
    /**
     * curIndex grows by one per string fetched. currentItem is the index just before the last
     * fetched string, wrapping round to the last index.
     */
    private int curIndex = 0,currentItem;
    /**
     * Time of the last step, used to drop any step that comes less than one second after the
     * previous one.
     */
    private long lastTimeMillis;
    /**
     * When true, the next slide-in end stops the loop instead of starting another step.
     */
    private boolean isEnd;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public NoticeTextView(@NonNull Context context) {
        super(context);
        initView();
    }

    public NoticeTextView(@NonNull Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView(){
        tv1 = createTextView();
        tv2 = createTextView();

        addView(tv1);
        addView(tv2);

        initAnim();
    }

    private TextView createTextView(){
        TextView t = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.notive_textview,this,false);

        AutoUtils.autoTextSize(t);
        return t;
    }

    private void initAnim(){
        // The offsets are fractions of each view's own height. The out animation moves up from 0
        // to -1 height, and the in animation rises from one height below into place.
        outAnim = createAnim(0,-1);
        inAnim = createAnim(1,0);
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When stopping, tv1 is blanked and no new animation starts, so the loop ends
                // here.
                if (isEnd){
                    tv1.setText("");
                }else {
                    updateTipAndPlayAnimationWithCheck();
                }
            }
        });
    }

    private Animation createAnim(float fromY, float toY) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0
                , Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        // Each step holds for the 3000 ms start offset and then slides for 1000 ms, so each string
        // shows for about four seconds.
        anim.setDuration(1000);
        anim.setStartOffset(3000);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    public void setNoticeList(final List<String> list) {
        // The old loop is stopped first, so an animation that ends during the two-second wait does
        // not advance the old list.
        isEnd = true;
        tv1.clearAnimation();
        tv2.clearAnimation();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv1.setText("");
                tv2.setText("");
                // An empty list takes the else branch. getNextNotice then returns null, and
                // setNotice leaves both views blank while the animations still run.
                if (list.size() == 1) {
                    tv1.setText(list.get(0));
                } else {
                    noticeList = list;
                    curIndex = 0;
                    // tv1 gets list[0] and curIndex becomes 1. The call below sees an odd index,
                    // so tv2 gets list[1] and slides in while tv1 slides out.
                    setNotice(tv1);
                    isEnd = false;
                    updateNoticeAndPlayAnimation();
                }
            }
        }, 2000);
    }

    public void clearAnim(){
        isEnd = true;
        tv1.clearAnimation();
        tv2.clearAnimation();
    }

    private void updateNoticeAndPlayAnimation() {
        // An even curIndex loads the next string into tv1 and an odd one into tv2. The view
        // sliding out is then brought to the front of the stack.
        if (curIndex % 2 == 0) {
            setNotice(tv1);
            tv2.startAnimation(outAnim);
            tv1.startAnimation(inAnim);
            bringChildToFront(tv2);
        } else {
            setNotice(tv2);
            tv1.startAnimation(outAnim);
            tv2.startAnimation(inAnim);
            bringChildToFront(tv1);
        }
    }

    private void updateTipAndPlayAnimationWithCheck() {
        // If a step comes within 1000 ms, no animation is started, so no further onAnimationEnd
        // comes and the loop stops.
        if (System.currentTimeMillis() - lastTimeMillis >= 1000) {
            lastTimeMillis = System.currentTimeMillis();
            updateNoticeAndPlayAnimation();
        }
    }

    private void setNotice(TextView tipView) {
        String tip = getNextNotice();
        if (!TextUtils.isEmpty(tip)) {
            tipView.setText(tip);
        }
    }

    private String getNextNotice() {
        String s = null;
        if (!Utils.isListEmpty(noticeList)) {
            // For example, with 3 items and curIndex 4, i is 1 and currentItem is 0. When i is 0,
            // currentItem wraps to 2.
            int i = (curIndex++) % noticeList.size();
            currentItem = i-1;
            if (currentItem<0){
                currentItem =noticeList.size() -1;
            }
            s = noticeList.get(i);
        }
        return s;
    }

    public int getCurrentItem(){
        return currentItem;
    }
}
