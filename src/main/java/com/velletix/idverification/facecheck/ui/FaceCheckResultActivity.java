/*
 * Shows the outcome of a liveness check: the face photo, the result text, a success or failure
 * icon and colour, and an animated score bar. handleIntentData reads the result and the photo
 * bytes from the extras, and one second later places the progress bar, the score label and the
 * marker triangle according to the score. The result button and the back key both call
 * submitResult. It fills in a network-error result when none arrived, attaches the photo, reports
 * failure or success through IdVerifyNavigator by the result code, and finishes. onCreate must set
 * the layout and bind the views before the intent data is handled.
 */
package com.velletix.idverification.facecheck.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velletix.idverification.IdVerifyNavigator;
import com.velletix.idverification.R;
import com.velletix.idverification.facecheck.entity.LivenessInfoEntity;
import com.velletix.idverification.facecheck.util.UiUtil;
import com.velletix.idverification.utils.BitmapUtils;
import com.velletix.idverification.utils.CombinDataUtils;
import com.velletix.idverification.utils.CompareUtils;

public class FaceCheckResultActivity extends AppCompatActivity{
    //总分
    private String score="0";
    //分数
    private TextView scoreText;
    //进度条
    private ProgressBar progressBar;
    //进度条父容器
    private LinearLayout progressBody;
    //进度条下面的三角形
    private ImageView progressBottomImage;
    //结果图片
    private ImageView resultImage;
    //结果提示
    private TextView resultText;
    //重新检测按钮
    private TextView restartButton;
    //提示图标
    private ImageView resultIcon;

    //人脸识别返回结果(解析结果)
    private LivenessInfoEntity livenessInfo;
    //人脸照片数组
    private byte[] facePhotoBytes;
    //人脸照片
    private Bitmap facePhoto=null;

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout.
     */
    private void bindViews(){
        this.scoreText = this.findViewById(R.id.tv_score);
        this.progressBar = this.findViewById(R.id.progressBar);
        this.progressBody = this.findViewById(R.id.ll_progress_body);
        this.progressBottomImage = this.findViewById(R.id.tv_progress_bottom);
        this.resultImage = this.findViewById(R.id.resultimg);
        this.resultText = this.findViewById(R.id.resultString);
        this.restartButton = this.findViewById(R.id.restartCheck);
        this.resultIcon = this.findViewById(R.id.resultStringimg);
        //重新检测点击
        this.restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same click reports the result whether the button is labelled as complete or
                // as retry; handleIntentData picks that label.
                submitResult();
            }
        });
    }

    /**
     * 测量宽度
     * @param v 视图View
     */
    private void measureView(View v){
        // 0x3fffffff is the largest size a MeasureSpec can carry, so AT_MOST with it lets the view
        // report its natural wrap-content size before layout has happened.
        v.measure(View.MeasureSpec.makeMeasureSpec(0x3fffffff, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0x3fffffff, View.MeasureSpec.AT_MOST));
    }

    /**
     * 更新进度条
     * @param score 分数
     */
    private void updateProgress(String score){
        this.scoreText.setVisibility(View.VISIBLE);
        this.progressBottomImage.setVisibility(View.VISIBLE);
        this.restartButton.setVisibility(View.VISIBLE);
        // parseDouble throws on text that is not a number; score is "0" or the received score, and
        // rounding turns "87.6" into 88.
        double scoreValue = Double.parseDouble(score);
        int roundedScore = (int)Math.round(scoreValue);
        //当前分数
        this.progressBar.setProgress(roundedScore);
        //进度条
        this.scoreText.setText(score + "%");
        measureView(this.scoreText);
        //数字分数的偏移量
        int progressTextX = (this.progressBody.getMeasuredWidth() - this.scoreText.getMeasuredWidth() * 2) * roundedScore / 100;
        LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scoreParams.setMargins(progressTextX, 0, 0, 0);
        this.scoreText.setLayoutParams(scoreParams);
        //进度条底部提示的偏移量
        int progressImageX = roundedScore * (this.progressBody.getMeasuredWidth() - this.progressBottomImage.getMeasuredWidth()) / 100 - 20;
        // The marker is sized at 30 by 30 raw pixels, not dp, and gets a 5dp top margin.
        scoreParams = new LinearLayout.LayoutParams(30, 30);
        scoreParams.setMargins(progressImageX, UiUtil.dip2px(this,5), 0, 0);
        this.progressBottomImage.setLayoutParams(scoreParams);


    }

    /**
     * 提交人脸检测结果
     */
    private void submitResult(){
        // Without a liveness result the screen shows the network error, and that is reported.
        if(livenessInfo==null){
            // The fallback result carries the current score, the fixed code "C0008" and the
            // network-error message, so the caller always receives a non-null result.
            livenessInfo=CombinDataUtils.combinLivenessInfo(score,"C0008",getString(R.string.net_work_error_retry));
        }
        //把人脸照片放入结果
        livenessInfo.setImage(facePhoto);
        //判断是否认证失败
        if(CompareUtils.isIdverficationFail(livenessInfo.getCode())){
            IdVerifyNavigator.notifyFailure(livenessInfo.getCode(),livenessInfo.getDesc(),CombinDataUtils.combinIdVerificationData(livenessInfo));
            finish();
        }else{
            //转换为需要的返回实体
            IdVerifyNavigator.notifySuccess(CombinDataUtils.combinIdVerificationData(livenessInfo));
            finish();
        }
    }

    /**
     * 处理传递过来的数据
     */
    private void handleIntentData(){
        // With no extras nothing is shown, and livenessInfo stays null, so a later submit sends
        // the network-error fallback.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            //人脸信息
            livenessInfo=bundle.getParcelable("livenessinfo_result");
            //人脸byte数组
            facePhotoBytes=bundle.getByteArray("face_photo_byte");
            //生成图片并显示
            facePhoto = BitmapUtils.getBitmapByByte(facePhotoBytes);
            // The image view keeps its layout default when the bytes did not produce a bitmap.
            if(facePhoto!=null){
                resultImage.setImageBitmap(facePhoto);
            }
            //判断是否网络错误
            if(livenessInfo==null){
                // With no result the bar is drawn at once with the default score "0", and no
                // one-second delay applies.
                updateProgress(score);
                resultText.setText(getString(R.string.net_work_error_retry));
            }else{
                //提示
                resultText.setText(livenessInfo.getDesc());
                String scoreString = livenessInfo.getScore();
                // An empty score falls back to "0", so the later parseDouble in updateProgress
                // never gets an empty string.
                if(TextUtils.isEmpty(scoreString)){
                    score="0";
                }else{
                    score = scoreString;
                }
                // Success chooses the completion label, the success icon and the normal text
                // colour; any other outcome chooses the retry label, the failure icon and the
                // error colour.
                if (CompareUtils.isFaceResultSuccess(livenessInfo)) {
                    restartButton.setText(getString(R.string.face_result_complete));
                    resultIcon.setImageResource(R.drawable.idverification_ic_success);
                    resultText.setTextColor(ContextCompat.getColor(this, R.color.live_result_tipColor));
                } else {
                    restartButton.setText(getString(R.string.face_result_retry));
                    resultIcon.setImageResource(R.drawable.idverification_ic_fail);
                    resultText.setTextColor(ContextCompat.getColor(this, R.color.live_result_tipErrorColor));
                }
                // The delay lets the layout finish first; the handler is created on the main
                // thread, and the runnable reads score when it runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(score);
                    }
                }, 1000L);

            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idverification_face_check_result);
        bindViews();
        handleIntentData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports the current result and finishes, and the event still goes on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            submitResult();
        }
        return super.onKeyDown(keyCode, event);
    }
}
