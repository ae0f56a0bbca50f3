/*
 * Builds endpoint strings from a few base parts. URL_API_HOST joins the plain HTTP scheme with
 * HOST, and endpoints under it append bare path segments. JIEKOU endpoints append either a query
 * with m, c and a parameters or a path under index.php. The login, register and third-party
 * callback endpoints use JIEKOU_HTTPS, and all others use plain http. Every value is a
 * compile-time constant, so no network access happens here.
 */
package com.peldaro.campusheadlines.bean;

/**
 * Interface fields are implicitly public, static and final, so any class can read these directly.
 */
public interface URLs {

    /**
     * http
     */
    public static final String HTTP = "http://";
    /**
     * JIEKOU_HTTPS prefixes this scheme to the same host JIEKOU uses, so only the account
     * endpoints switch to https.
     */
    public static final String HTTPS = "https://";
    /**
     * Ends with a slash, so suffixes appended through URL_API_HOST must not start with one.
     * NEWSDATA writes its own host and Headlinesv2 path instead of using HOST.
     */
    public static final String HOST = "mobile.portal.example/index.php/Headlines/";



    /**
     * Carries its scheme inline rather than reusing HTTP. Endpoints built with index.php? already
     * hold a query string, so extra parameters must be joined with an ampersand, not a second
     * question mark.
     */
    public static final String JIEKOU = "http://api.backend.example/";
    //登录、注册等账号接口走HTTPS
    public static final String JIEKOU_HTTPS = HTTPS + "api.backend.example/";
    //首页
    public static final String URL_API_HOST = HTTP+HOST;
    //更新
    public static final String UPDATE = URL_API_HOST + "version/client/android";
    //欢迎页面
    public static final String WLECOME = URL_API_HOST + "jiazaitu";
    //开机图详情
    public static final String BIGIMG = JIEKOU + "index.php?m=headlines&c=api&a=launchinfo";
    //图集栏目
    public static final String IMAGELIST = URL_API_HOST + "imagelist";
    //图集详情
    public static final String IMAGEDATA = JIEKOU + "index.php?m=headlines&c=api&a=imagedata";
    //热点栏目
    public static final String HOTLIST = JIEKOU + "index.php?m=headlines&c=api&a=hotlist";
    //专题栏目
    public static final String SPECIALLIST = JIEKOU + "index.php?m=headlines&c=api&a=topiclist";
    //旧新闻栏目
    public static final String ARTICLELIST = JIEKOU + "index.php?m=headlines&c=api&a=newslist";
    //新新闻栏目
    public static final String NEWARTICLELIST = JIEKOU + "index.php/Headlinesv2/newslist";
    //新闻详情
    public static final String NEWSDATA = HTTP + "mobile.portal.example/index.php/Headlinesv2/newsdata";
    //新闻详情-新
    public static final String NEWSDATANEW = JIEKOU + "index.php?m=headlines&c=api&a=newsdata";

    //音频详情
    public static final String AUDIOSINGLE = JIEKOU + "index.php?m=headlines&c=api&a=audio";

    //视频详情
    public static final String VIDEOSINGLE = JIEKOU + "index.php?m=headlines&c=api&a=video";

    //投票反馈
    public static final String VOTE = JIEKOU + "index.php?m=headlines&c=api&a=vote";
    //点赞
    public static final String PUSH_LIKE = URL_API_HOST + "praise";
    //评论点赞
    public static final String COMMENT_LIKE = URL_API_HOST + "comment_praise";
    //评论列表
    public static final String COMMENT_LIST = JIEKOU + "index.php?m=comment&c=api&a=commentlist";
    //发表评论
    public static final String ADDCOMMENT = JIEKOU + "index.php?m=comment&c=api&a=add_comment";
    //获取评论
    public static final String GET_COMMENT = URL_API_HOST + "commentlist";
    //回复评论
    public static final String ADDREPLY = JIEKOU + "index.php?m=comment&c=api&a=add_reply";

    //评论回复的列表
    public static final String REPLY_LIST = URL_API_HOST + "replylist";
    //获取新闻详情
    public static final String GET_NEWS_INFO = URL_API_HOST + "getnewsbyid";
    //获取图集详情

    public static final String GET_IMG_INFO = URL_API_HOST + "getphotobyid";
    //找回密码
    public static final String FIND_PSWD = URL_API_HOST + "getpwd";
    //第三方登录
    public static final String USER_AUTHS = JIEKOU_HTTPS + "index.php?m=member&c=api2&a=callback";
    //登录
    public static final String USER_LOGIN = JIEKOU_HTTPS + "index.php?m=member&c=api&a=login";
    //注册本地账号
    public static final String USER_REG = JIEKOU_HTTPS + "index.php?m=member&c=api&a=register";
    //获取用户收藏
    public static final String GET_SHOUCANG = JIEKOU + "index.php?m=member&c=api&a=collection_show";
    //用户添加收藏
    public static final String ADD_SHOUCANG = JIEKOU + "index.php?m=member&c=api&a=add_collection";
}
