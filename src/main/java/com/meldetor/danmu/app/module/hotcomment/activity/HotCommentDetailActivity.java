/*
 * Shows one hot comment passed in by toActivity: a header built from it, a paged list of its
 * replies, and a bottom bar to like, oppose or comment on it. Tapping a reply opens a menu to
 * reply to it or report it, and the nav bar's right button shares the comment. Every action goes
 * through GPointService with a DefaultNetCallback, and local state changes only when the status
 * equals NetManager.Code_Success and the response holds "obj". gPointBean holds the like and
 * dislike flags that updateView draws. gPointCommentBean remembers the last tapped reply, and
 * actionType picks comment or reply for the shared input dialog.
 */
package com.meldetor.danmu.app.module.hotcomment.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.BaseSwipeBackActivity;
import com.meldetor.danmu.app.entity.AccountBean;
import com.meldetor.danmu.app.entity.GPointBean;
import com.meldetor.danmu.app.entity.GPointCommentBean;
import com.meldetor.danmu.app.entity.RetweetInfoBean;
import com.meldetor.danmu.app.entity.RoomBean;
import com.meldetor.danmu.app.entity.SimpleUserBean;
import com.meldetor.danmu.app.module.hotcomment.dialog.CommentReplyDialog;
import com.meldetor.danmu.app.module.hotcomment.view.HotCommentDetailListView;
import com.meldetor.danmu.app.module.room.dialog.SharePanelMenuDialog;
import com.meldetor.danmu.app.net.GPointService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.DateUtil;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.NavView;
import com.meldetor.danmu.app.window.ListBottomPushMenu;

import java.util.List;

/**
 * The swipe-back base class provides mContext and the initView/initData hooks. The activity is its
 * own click listener for the three bottom-bar buttons.
 */
public class HotCommentDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    /**
     * Serves both as the log tag and as the request tag passed with every GPointService call.
     */
    private final String TAG = HotCommentDetailActivity.class.getSimpleName();
    
    /**
     * Intent extra key: toActivity writes the bean under it and initData reads it back, so both
     * sides must use this constant.
     */
    private static final String KEY_DATA = "KEY_DATA";
    
    private HotCommentDetailListView mListView;
    private View bottomView, likeBtn, opposeBtn, commentBtn;
    private ImageView likeIcon, opposeIcon;
    /**
     * Set only in initData from the intent. Every like, oppose, comment, list query and share
     * request reads its gid.
     */
    private GPointBean gPointBean;
    /**
     * Built lazily on the first showCommentMenu call and reused after that. Its items are reset on
     * every show.
     */
    private ListBottomPushMenu mCommentMenu;
    
    /**
     * Selects whether the input dialog posts a top-level comment or a reply. commentOrReply sends
     * a target user id only for the reply type.
     */
    private final int ACTION_COMMENT_TYPE = 1,ACTION_REPLY_TYPE = 2;
    private int actionType = ACTION_COMMENT_TYPE;
    
    private CommentReplyDialog commentReplyDialog;
    private SharePanelMenuDialog sharePanelMenu = null;
    /**
     * The reply most recently tapped in the list. It stays set after the menu closes, and both the
     * reply and report paths read it.
     */
    private GPointCommentBean gPointCommentBean;
    
    /**
     * Reports the final outcome of a share: success, failure or cancel, each as a toast. Nothing
     * is done when the share starts.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.toast(mContext, "成功了");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.toast(mContext, "失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.toast(mContext, "取消了");
        }
    };
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_comment_detail);
        
        // initView must run first, because initData writes into the list header and updateView
        // sets the like and oppose icons found there.
        initView();
        initData();
    }
    
    @Override
    protected void initView() {
        NavView navView = findViewById(R.id.NavView);
        // The left icon closes the screen and the right icon starts the share flow. Other button
        // types are ignored.
        navView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType navBtnType) {
                if(navBtnType == NavView.NavBtnType.LeftBtnIcon){
                    finish();
                }else if(navBtnType == NavView.NavBtnType.RightBtnIcon){
                    shareCommentSendDogFood();
                }
            }
        });
        
        mListView = findViewById(R.id.HotCommentDetailListView);
        // The list calls loadData when it wants its next page. A tap on a row stores that reply
        // before the menu opens, so both menu actions act on that row.
        mListView.setCallback(new HotCommentDetailListView.Callback() {
            @Override
            public void loadData() {
                queryGPointComments();
            }
    
            @Override
            public void onClickItem(GPointCommentBean gPointCommentBean) {
                Log.i(TAG,""+gPointCommentBean);
                HotCommentDetailActivity.this.gPointCommentBean = gPointCommentBean;
                showCommentMenu();
            }
        });
        
               
        bottomView = findViewById(R.id.View_bottom);
        
        likeIcon = findViewById(R.id.ImageView_like);
        opposeIcon = findViewById(R.id.ImageView_oppose);
        
        likeBtn = findViewById(R.id.Btn_like);
        likeBtn.setOnClickListener(this);
        
        opposeBtn = findViewById(R.id.Btn_oppose);
        opposeBtn.setOnClickListener(this);
        
        commentBtn = findViewById(R.id.Btn_comment);
        commentBtn.setOnClickListener(this);
    }
    
    @Override
    protected void initData() {
        // Without the extra, or with a null bean, nothing is drawn or requested. The list header
        // and icons then stay in their layout defaults.
        if(!getIntent().hasExtra(KEY_DATA)){
            return;
        }
        gPointBean = (GPointBean) getIntent().getSerializableExtra(KEY_DATA);
        if(gPointBean == null){
            return;
        }
        RoomBean roomBean = gPointBean.getRoomBean();
        // A missing room or author falls back to an empty string, so the header always receives
        // non-null room name and icon values.
        String roomName = roomBean != null ? roomBean.getRname() :"";
        
        String createtime = gPointBean.getCreatetime();
    
        SimpleUserBean userBean = gPointBean.getUserBean();
        String userIcon = userBean != null ? userBean.getIcon() : "";
        String content = gPointBean.getContent();
        
        mListView.updateHeaderView(roomName,createtime,userIcon,content);
        
        // Requests the first page using the list's current page and size. updateView then shows
        // the like and oppose state the comment arrived with.
        queryGPointComments();
    
        updateView();
    }
    
    /**
     * Menu positions map to actions by index: 0 is reply and 1 is report, matching the order of
     * menuStrings. Reordering the strings means changing onItem as well.
     */
    private void showCommentMenu(){
        String[] menuStrings = new String[]{
                "回复",
                "举报"
        };
        if(mCommentMenu == null){
            mCommentMenu = new ListBottomPushMenu(mContext);
            mCommentMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.OnBottomPushMenuListener() {
                @Override
                public void onItem(int position) {
                    // The menu closes before the action runs, so the reply dialog opens on its own
                    // instead of over the menu.
                    mCommentMenu.dismiss();
                    if(position == 0){
                        onShowReplyOrCommentDialog(ACTION_REPLY_TYPE);
                    }else if(position == 1){
                        onReport();
                    }
                }
    
                @Override
                public void onCancel() {
                    mCommentMenu.dismiss();
                }
            });
        }
        
        mCommentMenu.updateItems(menuStrings);
        
        mCommentMenu.show((Activity) mContext);
    }
    
    /**
     * Reports the tapped reply by its commid. A failure thrown synchronously by the service shows
     * up as that exception's message.
     */
    private void onReport(){
        try {
            GPointService.getInstance().report(mContext, TAG, String.valueOf(gPointCommentBean.getCommid()), new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String msg, JSONObject obj) {
                    super.successCallback(code, msg, obj);
                    // fastjson's getBooleanValue gives false for a missing key. So only a
                    // successful status with obj true shows the reported toast, and anything else
                    // shows the server message.
                    if (code == NetManager.Code_Success && obj.getBooleanValue("obj")) {
                        ToastUtil.toast(mContext, "已举报");
                    } else {
                        ToastUtil.toast(mContext, msg);
                    }
                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }
    
    @Override
    public void onClick(View view){
        // The current flag picks the request: a liked comment sends cancelLike and an unliked one
        // sends like, and oppose works the same way. Each flag flips only in the request's success
        // callback.
        switch (view.getId()){
            case R.id.Btn_comment:
                onShowReplyOrCommentDialog(ACTION_COMMENT_TYPE);
                break;
            case R.id.Btn_like:
                if(gPointBean.getLike()){
                    cancelLike(String.valueOf(gPointBean.getGid()));
                }else{
                    like(String.valueOf(gPointBean.getGid()));
                }
                break;
            case R.id.Btn_oppose:
                if(gPointBean.getDislike()){
                    comment2CancelDislike();
                }else{
                    comment2Dislike();
                }
                break;
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Releases the share API state held for this activity, so the share callbacks stop once
        // the screen is gone.
        UMShareAPI.get(this).release();
    }
    
    /**
     * Fetches one page of replies for this comment, using the list's own page counter and page
     * size.
     */
    private void queryGPointComments(){
        try{
            GPointService.getInstance().queryGPointComments(mContext, TAG,
                    String.valueOf(gPointBean.getGid()),
                    mListView.getPage(),
                    mListView.getPageSize(),
                    new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }
    
                        @Override
                        public void successCallback(int status, String msg, JSONObject obj) {
                            super.successCallback(status, msg, obj);
                            if(status == NetManager.Code_Success && obj.containsKey("obj")){
                                JSONArray ja = obj.getJSONArray("obj");
                                // A null or empty page returns before setPageAdd, so the counter
                                // does not move and the next loadData asks for the same page
                                // again.
                                if(ja == null || ja.isEmpty()){
                                    return;
                                }
                                List<GPointCommentBean> gPointCommentBeans = ja.toJavaList(GPointCommentBean.class);
                                // The page advances before the rows are appended. For example,
                                // page 1 with 10 rows moves the counter to 2 and adds those 10
                                // rows under the existing ones.
                                mListView.setPageAdd();
                                mListView.updateAddData(gPointCommentBeans);
                            }
                        }
    
                        @Override
                        public void fail() {
                            super.fail();
                        }
                    });
        }catch (ServiceException e){
            ToastUtil.toast(mContext,e.getMsg());
        }
    }
    
    
    /**
     * Asks the server to like the comment by id. Only a successful status with obj true sets the
     * local flag, redraws the icons and shows the formatted success text; any other reply leaves
     * the state as it was, with no message.
     */
    private void like(final String gpid){
        try{
            GPointService.getInstance().like(mContext, TAG,
                    gpid,
                    new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }
    
                        @Override
                        public void successCallback(int status, String msg, JSONObject obj) {
                            super.successCallback(status, msg, obj);
                            if(status == NetManager.Code_Success && obj.containsKey("obj")){
                                boolean success = obj.getBoolean("obj");
                                if(success){
                                    gPointBean.setLike(true);
                                    updateView();
                                    ToastUtil.toast(mContext,getResources().getString(R.string.msg_success,"点赞"));
                                }
                            }
                        }
    
                        @Override
                        public void fail() {
                            super.fail();
                        }
                    });
        }catch (ServiceException e){
            ToastUtil.toast(mContext,e.getMsg());
        }
    }
    
    /**
     * Undoes a like the same way like sets one. Only a confirmed true result clears the local flag
     * and redraws.
     */
    private void cancelLike(final String gpid){
        try{
            GPointService.getInstance().cancelLike(mContext, TAG,
                    gpid,
                    new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }
    
                        @Override
                        public void successCallback(int status, String msg, JSONObject obj) {
                            super.successCallback(status, msg, obj);
                            if(status == NetManager.Code_Success && obj.containsKey("obj")){
                                boolean success = obj.getBoolean("obj");
                                if(success){
                                    gPointBean.setLike(false);
                                    updateView();
                                    ToastUtil.toast(mContext,getResources().getString(R.string.msg_success,"取消点赞"));
                                }
                            }
                        }
    
                        @Override
                        public void fail() {
                            super.fail();
                        }
                    });
        }catch (ServiceException e){
            ToastUtil.toast(mContext,e.getMsg());
        }
    }
    
    /**
     * Each icon is picked on its own from its flag, pressed or normal. No path here clears one
     * flag when setting the other, so both icons can show pressed at once.
     */
    private void updateView(){
        if(gPointBean.getLike()){
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.hot_comments_like_press));
        }else{
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.hot_comments_like_normal));
        }
        if(gPointBean.getDislike()){
            opposeIcon.setImageDrawable(getResources().getDrawable(R.drawable.hot_comments_unlike_press));
        }else{
            opposeIcon.setImageDrawable(getResources().getDrawable(R.drawable.hot_comments_unlike_normal));
        }
        
    }
    
    /**
     * Marks the comment as opposed. The local dislike flag and icon change only after the server
     * confirms with obj true.
     */
    private void comment2Dislike(){
        try{
            GPointService.getInstance().dislike(mContext, TAG,
                    String.valueOf(gPointBean.getGid()),
                    new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }
    
                        @Override
                        public void successCallback(int status, String msg, JSONObject obj) {
                            super.successCallback(status, msg, obj);
                            if(status == NetManager.Code_Success && obj.containsKey("obj")){
                                boolean success = obj.getBoolean("obj");
                                if(success){
                                    gPointBean.setDislike(true);
                                    updateView();
                                    ToastUtil.toast(mContext,getResources().getString(R.string.msg_success,"反对"));
                                }
                            }
                        }
    
                        @Override
                        public void fail() {
                            super.fail();
                        }
                    });
        }catch (ServiceException e){
            ToastUtil.toast(mContext,e.getMsg());
        }
    }
    
    /**
     * Clears the oppose mark. It mirrors comment2Dislike and sets the flag back to false only on a
     * confirmed result.
     */
    private void comment2CancelDislike(){
        try{
            GPointService.getInstance().cancelDislike(mContext, TAG,
                    String.valueOf(gPointBean.getGid()),
                    new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }
    
                        @Override
                        public void successCallback(int status, String msg, JSONObject obj) {
                            super.successCallback(status, msg, obj);
                            if(status == NetManager.Code_Success && obj.containsKey("obj")){
                                boolean success = obj.getBoolean("obj");
                                if(success){
                                    gPointBean.setDislike(false);
                                    updateView();
                                    ToastUtil.toast(mContext,getResources().getString(R.string.msg_success,"取消反对"));
                                }
                            }
                        }
    
                        @Override
                        public void fail() {
                            super.fail();
                        }
                    });
        }catch (ServiceException e){
            ToastUtil.toast(mContext,e.getMsg());
        }
    }
    
    private void onShowReplyOrCommentDialog(final int type){
        // The reply dialog and its listener are built only once, so the listener's captured type
        // is the first one ever used. commentOrReply reads this field instead, so it must be
        // set on every call before the dialog opens.
        actionType = type;
        if(commentReplyDialog == null){
            commentReplyDialog = new CommentReplyDialog();
            commentReplyDialog.setmListener(new CommentReplyDialog.OnReplyDialogListener() {
                @Override
                public void onSend(String comment) {
                    if(type == ACTION_COMMENT_TYPE){
                        commentOrReply(comment);
                    }else if(type == ACTION_REPLY_TYPE){
                        commentOrReply(comment);
                    }
                }
            });
        }
        // A comment gets a fixed hint. A reply hint names the tapped reply's author, or reads just
        // "回复" when that author is missing.
        if(type == ACTION_COMMENT_TYPE){
            commentReplyDialog.setReplyHint("评论内容");
        }else if(type == ACTION_REPLY_TYPE){
            // With no tapped reply the dialog is not shown, although actionType has already
            // switched to the reply type. The next dialog open sets it again.
            if(gPointCommentBean == null){
                return;
            }
            SimpleUserBean userBean = gPointCommentBean.getUserBean();
            if(userBean != null){
                commentReplyDialog.setReplyHint("回复 "+userBean.getName());
            }else{
                commentReplyDialog.setReplyHint("回复");
            }
        }
        // This dialog is shown through the platform fragment manager, while the share panel below
        // uses the support fragment manager.
        commentReplyDialog.show(getFragmentManager(), "CommentReplyDialog");
    }
    
    /**
     * Sends a comment or reply, then on success adds a matching row to the list locally instead of
     * reloading. tUid stays null for a comment. For a reply it is the tapped author's uid, or an
     * empty string when that author is missing.
     */
    private void commentOrReply(String content){
        String tUid = null;
        if(actionType == ACTION_REPLY_TYPE){
            if(gPointCommentBean == null){
                return;
            }
            SimpleUserBean userBean = gPointCommentBean.getUserBean();
            tUid = userBean != null ? userBean.getUid() : "";
        }
        try{
            // Read before the request so the success callback can use the same id.
            Integer gpid = gPointBean.getGid();
            GPointService.getInstance().comment(mContext, TAG,
                    String.valueOf(gpid),
                    content,
                    tUid,
                    new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }
        
                        @Override
                        public void successCallback(int status, String msg, JSONObject obj) {
                            super.successCallback(status, msg, obj);
                            if(status == NetManager.Code_Success && obj.containsKey("obj")){
                                boolean success = obj.getBoolean("obj");
                                if(success){
                                    // The local row gets the sent text, the current date from
                                    // DateUtil and the signed-in account's icon, name and uid.
                                    // With no account the row's user bean stays empty.
                                    GPointCommentBean pointCommentBean = new GPointCommentBean();
                                    pointCommentBean.setCommid(gpid);
                                    pointCommentBean.setContent(content);
                                    pointCommentBean.setCommid(null);
                                    pointCommentBean.setCreatetime(DateUtil.getDate(null));
                                    SimpleUserBean simpleUserBean = new SimpleUserBean();
                                    AccountBean account = DanmuApp.getInstance().account;
                                    if(account != null){
                                        simpleUserBean.setIcon(account.getIcon());
                                        simpleUserBean.setName(account.getName());
                                        simpleUserBean.setUid(account.getUserid());
                                    }
                                    pointCommentBean.setUserBean(simpleUserBean);
                                    // actionType is read when the response arrives. It therefore
                                    // reflects the most recent dialog open, which also decides
                                    // whether the row gets a target user.
                                    if(actionType == ACTION_COMMENT_TYPE){
                                        ToastUtil.toast(mContext,getResources().getString(R.string.msg_success,"评论"));
                                    }else if(actionType == ACTION_REPLY_TYPE){
                                        ToastUtil.toast(mContext,getResources().getString(R.string.msg_success,"回复"));
                                        // A reply row records the tapped reply's author as its
                                        // target. This reads gPointCommentBean at callback time.
                                        pointCommentBean.setTargetUser(gPointCommentBean.getUserBean());
                                    }
                                    mListView.insertItemData(pointCommentBean);
                                }else{
                                    ToastUtil.toast(mContext,"失败");
                                }
                            }
                        }
        
                        @Override
                        public void fail() {
                            super.fail();
                        }
                    });
        }catch (ServiceException e){
            ToastUtil.toast(mContext,e.getMsg());
        }
    }
    
    /**
     * On API 23 and above the share panel opens only after RxPermissions reports both runtime
     * permissions granted. A denial does nothing and is only logged. Older versions open the panel
     * directly.
     */
    public void shareCommentSendDogFood(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
            };
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(permissions)
                    .subscribe(granted -> {
                        Log.i(TAG,"----permission----"+granted);
                        if(granted){
                            onShowSharePanelMenu();
                        }
                    });
        }else{
            onShowSharePanelMenu();
        }
    }
    
    /**
     * Built once and reused. Each platform button starts the retweet request and closes the panel
     * right away, without waiting for the response.
     */
    private void onShowSharePanelMenu(){
        if(sharePanelMenu == null){
            sharePanelMenu = new SharePanelMenuDialog();
            sharePanelMenu.setOnActionClickListener(new SharePanelMenuDialog.OnActionClickListener() {
                @Override
                public void onWechat(){
                    roomShareBarrageSendDogFood(SHARE_MEDIA.WEIXIN);
                    sharePanelMenu.dismiss();
                }
                
                @Override
                public void onWxcircle(){
                    roomShareBarrageSendDogFood(SHARE_MEDIA.WEIXIN_CIRCLE);
                    sharePanelMenu.dismiss();
                }
                
                @Override
                public void onCancel(){
                    sharePanelMenu.dismiss();
                }
            });
        }
    
        sharePanelMenu.show(getSupportFragmentManager(), "SharePanelMenuDialog");
    }
    
    /**
     * First records the share with the server's retweet call, which returns the link, title, icon
     * and updated user. The platform share starts only after that response. A failed or empty
     * response means nothing is shared.
     */
    public void roomShareBarrageSendDogFood(final SHARE_MEDIA shareMedia){
        try{
            Integer gpid = gPointBean.getGid();
            GPointService.getInstance().retweet(mContext, TAG,
                    String.valueOf(gpid),
                    new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }
    
                        @Override
                        public void successCallback(int status, String msg, JSONObject obj) {
                            super.successCallback(status, msg, obj);
                            if(status == NetManager.Code_Success && obj.containsKey("obj")){
                                RetweetInfoBean retweetInfoBean = obj.getObject("obj",RetweetInfoBean.class);
                                if(retweetInfoBean != null){
                                    AccountBean accountBean = retweetInfoBean.getUser();
                                    if(accountBean != null){
                                        // The app-wide dog food count is taken from the account in
                                        // the response, but only when the response includes that
                                        // account.
                                        DanmuApp.getInstance().updateDogFood(accountBean.getDogFood());
                                    }
                                    // Overwrites the server text so the shared description is a
                                    // fixed label followed by this comment's content.
                                    retweetInfoBean.setContent("精彩评论："+gPointBean.getContent());
                                    UMWeb web = new UMWeb(retweetInfoBean.getUrl());
                                    web.setTitle(retweetInfoBean.getTitle());//标题
                                    web.setDescription(retweetInfoBean.getContent());//描述
                                    UMImage thumbImg = new UMImage(HotCommentDetailActivity.this, retweetInfoBean.getIcon());
                                    web.setThumb(thumbImg);  //缩略图

                                    // The share goes to the platform chosen in the panel, and
                                    // umShareListener reports the result as a toast.
                                    new ShareAction(HotCommentDetailActivity.this)
                                            .withMedia(web)
                                            .setPlatform(shareMedia)
                                            .setCallback(umShareListener)
                                            .share();
                                }
                            }
                        }
    
                        @Override
                        public void fail() {
                            super.fail();
                        }
                    });
        }catch (ServiceException e){
            ToastUtil.toast(mContext,e.getMsg());
        }
    }
    
    /**
     * Entry point for other screens. The bean travels as a Serializable extra under KEY_DATA,
     * which initData casts back to GPointBean.
     */
    public static void toActivity(Activity activity, GPointBean bean){
        Intent intent = new Intent(activity, HotCommentDetailActivity.class);
        intent.putExtra(KEY_DATA,bean);
        activity.startActivity(intent);
    }
}
