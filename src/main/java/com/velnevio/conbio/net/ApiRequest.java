/*
 * Builds one request per server endpoint and hands it to AsyncHttp: reads go as GET with
 * query-string parameters, changes as POST with body parameters, and the JsonHttpHandler passed in
 * receives the answer. Each path is joined to the server address by url, which reads the
 * conbio.server property on every call, so changing the property moves later requests without a
 * restart. Numbers become text by appending an empty string, and diary posts attach local image
 * files through addImages.
 */
package com.velnevio.conbio.net;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.List;

/**
 * 接口请求，读取 GET，提交 POST
 */
public class ApiRequest {

	/**
	 * 接口地址，服务器地址每次从系统属性 conbio.server 读取
	 */
	private static String url(String path) {
		return System.getProperty("conbio.server", "http://localhost:8090") + "/api/" + path;
	}

	/**
	 * 本地图片作为文件上传，已上传的（http）和空地址跳过
	 */
	private static void addImages(RequestParams params, List<String> images) {
		// Only added files are counted: for images [an http address, /sdcard/b.jpg, empty,
		// /sdcard/c.jpg] the body gets image1 = b.jpg and image2 = c.jpg, with no gap.
		int i = 1;
		for (String image : images) {
			// Entries starting with http are taken as already on the server and left out; null or
			// empty entries are skipped; the images list itself must not be null.
			if (!TextUtils.isEmpty(image) && !image.startsWith("http")) {
				params.addBodyParameter("image" + i++, new File(image));
			}
		}
	}

	// 帮助信息
	public static void help(Context context, JsonHttpHandler handler) {
		// Parameterless reads use the get overload without RequestParams, as do appVersion,
		// update, searchHot, hospitalList and dynamicList.
		AsyncHttp.get(context, url("help"), handler);
	}

	// 版权声明
	public static void appVersion(Context context, JsonHttpHandler handler) {
		AsyncHttp.get(context, url("appVersion"), handler);
	}

	// 版本更新
	public static void update(Context context, JsonHttpHandler handler) {
		AsyncHttp.get(context, url("update"), handler);
	}

	// 意见反馈
	public static void opinion(Context context, String opinion, String contact, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		// Both values go into the POST body as given, with no empty check here, so checking is up
		// to the caller.
		params.addBodyParameter("opinion", opinion);
		params.addBodyParameter("contact", contact);
		AsyncHttp.post(context, url("opinion"), params, handler);
	}

	// 首页：广告图片和日志列表
	public static void home(Context context, int pageNo, int pageSize, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		// Page number and size go as query text; the answer's pageNo and totalPage tell the caller
		// when paging is done.
		params.addQueryStringParameter("pageNo", pageNo + "");
		params.addQueryStringParameter("pageSize", pageSize + "");
		AsyncHttp.get(context, url("home"), params, handler);
	}

	// 热门搜索
	public static void searchHot(Context context, JsonHttpHandler handler) {
		AsyncHttp.get(context, url("search/hot"), handler);
	}

	// 项目搜索
	public static void projectSearch(Context context, String keyword, int pageNo, int pageSize, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		// Same paging pair as home; the keyword is passed through unchanged.
		params.addQueryStringParameter("keyword", keyword);
		params.addQueryStringParameter("pageNo", pageNo + "");
		params.addQueryStringParameter("pageSize", pageSize + "");
		AsyncHttp.get(context, url("project/search"), params, handler);
	}

	// 专家搜索
	public static void exprtSearch(Context context, String keyword, int pageNo, int pageSize, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("keyword", keyword);
		params.addQueryStringParameter("pageNo", pageNo + "");
		params.addQueryStringParameter("pageSize", pageSize + "");
		// The path keeps the exprt spelling, which must match the server route exactly.
		AsyncHttp.get(context, url("exprt/search"), params, handler);
	}

	// 专家详情
	public static void exprtDetail(Context context, int id, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		// The int id goes as text, e.g. 42 becomes id=42.
		params.addQueryStringParameter("id", id + "");
		AsyncHttp.get(context, url("exprt/detail"), params, handler);
	}

	// 项目分类：parentId 为 0 时获取项目类型，否则获取该类型下的分类及项目
	public static void projectList(Context context, int parentId, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		// One endpoint serves both levels, so the caller has to parse the answer by the parentId
		// it sent.
		params.addQueryStringParameter("parentId", parentId + "");
		AsyncHttp.get(context, url("project/list"), params, handler);
	}

	// 项目详情
	public static void projectDetail(Context context, int id, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id + "");
		AsyncHttp.get(context, url("project/detail"), params, handler);
	}

	// 提交订单
	public static void orderCreate(Context context, String code, int num, String date, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		// All three go in the POST body; num as text, e.g. 2 becomes "2", and date is sent in
		// whatever format the caller built.
		params.addBodyParameter("code", code);
		params.addBodyParameter("num", num + "");
		params.addBodyParameter("date", date);
		AsyncHttp.post(context, url("order/create"), params, handler);
	}

	// 订单详情
	public static void orderDetail(Context context, String orderNo, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		// Reading an order is a GET with orderNo in the query, while cancelling sends the same
		// number in a POST body.
		params.addQueryStringParameter("orderNo", orderNo);
		AsyncHttp.get(context, url("order/detail"), params, handler);
	}

	// 取消订单
	public static void orderCancel(Context context, String orderNo, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderNo", orderNo);
		AsyncHttp.post(context, url("order/cancel"), params, handler);
	}

	// 订单列表，types 为订单状态，逗号分隔
	public static void orderList(Context context, String types, int pageNo, int pageSize, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		// For example "0,1" asks for orders waiting for payment and paid, per the status codes in
		// OrderListBean.
		params.addQueryStringParameter("types", types);
		params.addQueryStringParameter("pageNo", pageNo + "");
		params.addQueryStringParameter("pageSize", pageSize + "");
		AsyncHttp.get(context, url("order/list"), params, handler);
	}

	// 微信支付参数
	public static void wechatSubmit(Context context, String orderNo, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		// Only the order number is sent, never an amount; alipaySubmit below does the same on
		// order/alipay.
		params.addBodyParameter("orderNo", orderNo);
		AsyncHttp.post(context, url("order/wechat"), params, handler);
	}

	// 支付宝签名后的订单信息
	public static void alipaySubmit(Context context, String orderNo, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderNo", orderNo);
		AsyncHttp.post(context, url("order/alipay"), params, handler);
	}

	// 我的日志列表
	public static void diaryList(Context context, int pageNo, int pageSize, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		// No user is named in the request; the list is whatever the server sends back for this
		// call.
		params.addQueryStringParameter("pageNo", pageNo + "");
		params.addQueryStringParameter("pageSize", pageSize + "");
		AsyncHttp.get(context, url("diary/list"), params, handler);
	}

	// 日志详情
	public static void diaryDetail(Context context, int id, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id + "");
		AsyncHttp.get(context, url("diary/detail"), params, handler);
	}

	// 发布日志
	public static void diarySend(Context context, String content, List<String> images, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", content);
		// A diary whose images are all http addresses or empty sends no files.
		addImages(params, images);
		AsyncHttp.post(context, url("diary/send"), params, handler);
	}

	// 修改日志，delImages 为要删除的已上传图片
	public static void diaryEdit(Context context, int id, String content, List<String> images, List<String> delImages,
			JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id + "");
		params.addBodyParameter("content", content);
		// delImages must not be null; an empty list sends no delImages field, and ["a", "b"]
		// becomes "a,b".
		if (delImages.size() > 0) {
			params.addBodyParameter("delImages", TextUtils.join(",", delImages));
		}
		addImages(params, images);
		AsyncHttp.post(context, url("diary/edit"), params, handler);
	}

	// 删除日志，ids 逗号分隔
	public static void diaryDelete(Context context, String ids, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		// ids is one comma-separated string, e.g. "3,7" deletes two diaries in one request.
		params.addBodyParameter("ids", ids);
		AsyncHttp.post(context, url("diary/delete"), params, handler);
	}

	// 用户的日志主页
	public static void mainDiary(Context context, String userCode, int pageNo, int pageSize, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		// userCode picks whose diaries are listed; the path is diary/user, not diary/list.
		params.addQueryStringParameter("userCode", userCode);
		params.addQueryStringParameter("pageNo", pageNo + "");
		params.addQueryStringParameter("pageSize", pageSize + "");
		AsyncHttp.get(context, url("diary/user"), params, handler);
	}

	// 专家案例列表
	public static void caseList(Context context, int exprtId, int pageNo, int pageSize, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("exprtId", exprtId + "");
		params.addQueryStringParameter("pageNo", pageNo + "");
		params.addQueryStringParameter("pageSize", pageSize + "");
		AsyncHttp.get(context, url("case/list"), params, handler);
	}

	// 案例详情
	public static void caseDetail(Context context, int id, String code, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id + "");
		// Both id and code go in the query; code is sent unchanged as text.
		params.addQueryStringParameter("code", code);
		AsyncHttp.get(context, url("case/detail"), params, handler);
	}

	// 医院列表
	public static void hospitalList(Context context, JsonHttpHandler handler) {
		AsyncHttp.get(context, url("hospital/list"), handler);
	}

	// 医院详情
	public static void hospitalDetail(Context context, int id, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id + "");
		AsyncHttp.get(context, url("hospital/detail"), params, handler);
	}

	// 医院动态列表
	public static void dynamicList(Context context, JsonHttpHandler handler) {
		AsyncHttp.get(context, url("dynamic/list"), handler);
	}

	// 医院动态详情
	public static void dynamicDetail(Context context, int id, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id + "");
		AsyncHttp.get(context, url("dynamic/detail"), params, handler);
	}

	// 登录
	public static void login(Context context, String username, String password, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		// Credentials go in the POST body rather than the query string, so they stay out of the
		// URL.
		params.addBodyParameter("password", password);
		AsyncHttp.post(context, url("user/login"), params, handler);
	}

	// 微信登录，code 为微信授权返回的 code
	public static void wechatLogin(Context context, String code, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", code);
		AsyncHttp.post(context, url("user/wechatLogin"), params, handler);
	}

	// 发送验证码
	public static void userVerify(Context context, String mobile, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		// verifyCheck below carries no mobile, so the server has to tie its code to this request
		// some other way.
		params.addBodyParameter("mobile", mobile);
		AsyncHttp.post(context, url("user/verify"), params, handler);
	}

	// 校验验证码
	public static void verifyCheck(Context context, String code, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", code);
		AsyncHttp.post(context, url("user/verifyCheck"), params, handler);
	}

	// 修改手机号
	public static void setUsername(Context context, String mobile, String code, JsonHttpHandler handler) {
		RequestParams params = new RequestParams();
		// The new mobile becomes the username, which UserBean holds as the phone number, and needs
		// the code sent by userVerify.
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("code", code);
		AsyncHttp.post(context, url("user/setUsername"), params, handler);
	}
}
