/*
 * Holds app-wide constants: a debug tag, the preferences file name, an image size, the server base
 * URL, the channel and the app name. It also has two nested interfaces, one naming preference keys
 * (SP_TAG) and one naming request commands (CMD). In ConductFragment, a CMD value is both passed
 * to HttpSend with a request and compared with the reply's tag in handSuccess, so changing a value
 * changes both sides. SP_FILE_NAME, IMG_SIZE, URL and URL_PREFIX are not final and can be
 * reassigned at run time.
 */
package com.fenradex.jinrizuji.app.util;

/**
 * Fields declared in an interface are implicitly public static final, so URL_APPLOGISTICS,
 * URL_ConfirmTheGoods and URL_RepairUrl are constants even though they are written without final.
 * Several CMD names share a value: URL_CANCLEORDER and ORDER_CANCEL are both cancelOrder, and
 * QUERY_USER_INFO and GET_DETAIL are both queryCustomerInfo, so a tag check against either name
 * matches a reply sent under the other.
 */
public class Configure {

    // 调试标识
    public static final String DEBUG_TAG = "ZHRentMobilePhone";
    // SharedPreferences存储文件名
    public static String SP_FILE_NAME = "ZHRentMobilePhone";

    /**
     * Like SP_FILE_NAME, URL and URL_PREFIX, this is not final, so any code can assign a new value
     * that every later reader sees.
     */
    public static int IMG_SIZE = 512;

    // 服务器地址
    public static String URL = "https://203.0.113.10:8024/";

    public static String URL_PREFIX = "";

    // 渠道号
    public static final String FROM = "sougou";
    // 应用名称
    public static final String APP_NAME = "今时租机";
    // 加密标识
    public static final boolean IS_ENCRYPT = false;

    // SharedPreferences存储键
    public interface SP_TAG {
        // token
        public static final String TOKEN = "TOKEN";
        // 登录手机号码
        public static final String PHONE = "PHONE";
        // 登录状态
        public static final String LOGINSTATUS = "LOGINSTATUS";
        /**
         * 系统参数
         */
        // 服务器地址
        public static final String GLOBAL_URL = "GLOBAL_URL";
        // 网页地址
        public static final String GLOBAL_WEBURL = "WEBURL";
        // 客服电话
        public static final String GLOBAL_ServicePhoneNumber = "servicePhoneNumber";
        // 登录登出网址
        public static final String GLOBAL_LoginUrl = "loginUrl";
        // 常见问题
        public static final String GLOBAL_CommonQuestion = "commonQuestion";

        //身份证正反面的标识
        public static  final String ID_ANTI="ANTI";
        public static final String ID_JUST="JUST";

        //用户登录的标识符
        public static final String UUID="UUID";

    }

    // 命令
    public interface CMD {
        //1.登录注册
        public static final String URL_Login = "login";
        //2.跟新订单列表
        public static final String URL_AllOrder = "getAllOrder";
        //3.定位按钮
        public static final String URL_QueryEditorShipAddress = "queryEditorShipAddress";
        //4.获取收货地址
        public static final String URL_ReceivingAddress = "getShipAddress";
        //5.添加收货地址
        public static final String URL_AddShipAddress = "addShipAddress";
        //6.更新收货地址
        public static final String URL_UpdateShipAddress = "updateShipAddress";
        //7.设置默认收货地址
        public static final String URL_SetDefaultShipAddress = "setDefaultAddress";
        //8.删除收货地址
        public static final String URL_DeleteShipAddress = "deleteShipAddress";
        //9.取消订单
        public static final String URL_CANCLEORDER = "cancelOrder";
        //11.查询起始url
        public static final String URL_QueruUrl = "queryServiceUrl";
        //12.获取我的信息公告
        public static final String URL_Mine = "mine";
        //13.查看物流
        public static String URL_APPLOGISTICS = "appLogistics";
        //--------------------------------------------------------------------
        // 获取活体认证地址 cmd
        public static final String GET_HT_URL = "getHuotiUrl";
        // 获取芝麻信用地址 cmd
        public static final String GET_ZM_URL = "queryZhiMaUrl";
        // 获取手机验证码
        public static final String URL_VailCodeFromPhone = "getValiCodeFromPhone";
        //  去支付，跳转生成订单
        public static final String URL_APPClickToPay = "appClickToPay";
        // 跳转到账单
        public static final String POST_BILL_LIST = "billList";
        // 查询账单明细
        public static final String POST_BILL_DETAILS = "billListDetail";
        // app再次支付
        public static final String POST_ORDER_INFO = "appAlipayPay";
        // 联系客服
        public static final String URL_CONTACTSERVICE = "contactCustomerService";
        //取消支付
        public static final String CANCEL_PAY = "cancelPay";
        //验证订单申请产品
        public static final String PRODUCT_RENT = "rentProduct";
        //首页
        public static final String HOME = "homePage";
        //产品详情
        public static final String PRODUCT_INFO = "productInfo";
        //添加联系人
        public static final String SAVE_USER_LINKMAN = "informationAuthentication";
        //查询用户信息
        public static final String QUERY_USER_INFO = "queryCustomerInfo";
        //查询身份证
        public static final String QUERY_USER_IDCARD = "queryCustomerPicNameId";
        //查询芝麻信用信息
        public static final String QUERY_USER_IDENTIFICATION = "queryIdentityInformation";
        //首次创建订单
        public static final String POST_FIRST_ORDER_INFO = "appAlipayFirst";
        //上传身份证图片
        public static final String UP_IDCARD = "uploadPic";
        //进入个人信息
        public static final String GET_DETAIL = "queryCustomerInfo";
        //取消订单
        public static final String ORDER_CANCEL = "cancelOrder";
        //支付订单
        public static final String PAY_ORDER = "payOrder";
        //确认收货
        public static String URL_ConfirmTheGoods="confirmTheGoods";
        //报修
        public static String URL_RepairUrl="repairUrl";
    }

}
