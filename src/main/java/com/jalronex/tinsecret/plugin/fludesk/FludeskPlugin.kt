package com.jalronex.tinsecret.plugin.fludesk

import android.content.Context
import android.os.Build
import android.text.TextUtils
import cn.udesk.UdeskSDKManager
import cn.udesk.config.UdeskConfig
import cn.udesk.model.UdeskCommodityItem
import com.jalronex.tinsecret.plugin.fludesk.utils.ktxRunOnUi
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** FludeskPlugin */
class FludeskPlugin : FlutterPlugin,
    MethodCallHandler {


    private var fludeskChannel: MethodChannel? = null

    companion object {
        var callingChannel: MethodChannel? = null
    }

    private var domain: String? = null

    private var appId: String? = null

    private var appKey: String? = null

    private var userId: String? = null

    private var registrationID: String? = null

    private var context: Context? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        fludeskChannel =
            MethodChannel(flutterPluginBinding.binaryMessenger, "com.jalronex.tinsecret/fludesk")
        fludeskChannel?.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        callingChannel = fludeskChannel
        when (call.method) {
            "getPlatformVersion" -> result.success("Android ${android.os.Build.VERSION.RELEASE}")
            "init" -> { init(call, context, callingChannel); result.success(null) }
            "registerDeviceToken" -> { registerDeviceToken(call, context); result.success(null) }
            "udeskMainMerchant" -> { openMainMerchant(call, context); result.success(null) }
            "sdkPushStatus" -> { sdkPushStatus(call, context); result.success(null) }
            "logoutUdesk" -> { logoutUdesk(); result.success(null) }
            "getMessagesCount" -> result.success(getKefuCount(context))
            else -> result.notImplemented()
        }
    }

    private fun argsValue(call: MethodCall, key: String): String? {
        return if (call.hasArgument(key))
            call.argument<String>(key)
        else ""
    }

    private fun getKefuCount(context: Context?): Int {
        var count = 0
        context?.let {
            val token =
                UdeskSDKManager.getInstance().getSdkToken(context)
            if (!token.isNullOrBlank()) {
                count =
                    UdeskSDKManager.getInstance().getCurrentConnectUnReadMsgCount(context, token)

            }
        }
        return count
    }

    private fun init(call: MethodCall, context: Context?, callingChannel: MethodChannel?) {
        this.domain = argsValue(call, "domain")
        this.appId = argsValue(call, "appId")
        this.appKey = argsValue(call, "secretKey")
        if (context != null && !this.domain.isNullOrBlank() && !this.appId.isNullOrBlank() && !this.appKey.isNullOrBlank()) {
            UdeskSDKManager.getInstance().initApiKey(context, this.domain, this.appKey, this.appId)
            UdeskSDKManager.getInstance().setNewMessage {
                if (it != null) {
                    val map = HashMap<String, String?>()
                    map["msgId"] = it.msgId
                    map["msgType"] = it.msgType
                    map["content"] = it.content
                    ktxRunOnUi {
                        callingChannel?.invokeMethod("udeskMsgListener", map)
                    }
                }
            }
        }
    }

    private fun registerDeviceToken(call: MethodCall, context: Context?) {
        if (context != null) {
            this.registrationID = argsValue(call, "deviceToken")
            UdeskSDKManager.getInstance().setRegisterId(context, this.registrationID)
        }
    }

    private fun openMainMerchant(call: MethodCall, context: Context?) {
        this.userId = argsValue(call, "userId")
        val userKey = argsValue(call, "userKey")
        val accountToken = argsValue(call, "accountToken")
        val accessJwt = argsValue(call, "accessJwt")
        val userName = argsValue(call, "userName")
        val avatar = argsValue(call, "avatar")
        val commodityTitle = argsValue(call, "commodityTitle")
        val commodityDetail = argsValue(call, "commodityDetail")
        val commodityImage = argsValue(call, "commodityImage")
        val commodityUrl = argsValue(call, "commodityUrl")
        val onlyAgentId = argsValue(call, "onlyAgentId")
        if (this.userId != null && context != null) {
            val info = hashMapOf<String, String>()
            info["sdk_token"] = this.userId!!
            info["customer_token"] = this.userId!!
            if (userName != null) {
                info["nick_name"] = userName
            }
            val builder = UdeskConfig.Builder()
            builder.setDefaultUserInfo(info)
            val map = HashMap<String, String?>()
            map["TextField_89121"] = this.userId!!
            if (userKey != null) {
                map["TextField_122131"] = userKey
            }

            if (accountToken != null) {
                map["TextField_122121"] = accountToken
            }

            if (accessJwt != null) {
                map["TextField_122421"] = accessJwt
            }
            builder.setDefinedUserTextField(map)
            if ((commodityTitle != null && !TextUtils.isEmpty(commodityTitle)) || (commodityDetail != null && !TextUtils.isEmpty(
                    commodityDetail
                )) || (commodityImage != null && !TextUtils.isEmpty(commodityImage)) || (commodityUrl != null && !TextUtils.isEmpty(
                    commodityUrl
                ))
            ) {
                val commodityItem = UdeskCommodityItem()
                commodityItem.title = commodityTitle
                commodityItem.subTitle = commodityDetail
                commodityItem.thumbHttpUrl = commodityImage
                commodityItem.commodityUrl = commodityUrl
                builder.setCommodity(commodityItem)
                builder.setUdeskCommityBgResId(android.R.color.white)
            } else {
                builder.setCommodity(null)
            }
            if (onlyAgentId != null && !TextUtils.isEmpty(onlyAgentId)) {
                builder.setAgentId(onlyAgentId, true)
            }
            builder.setUserSDkPush(false)

            if (avatar != null) {
                builder.setCustomerUrl(avatar)
            }
            UdeskSDKManager.getInstance().cleanCacheAgentId(context)
            UdeskSDKManager.getInstance().cleanCacheGroupId(context)
            UdeskSDKManager.getInstance().cleanCacheMenuId(context)
            UdeskSDKManager.getInstance().entryChat(context, builder.build(), this.userId)
        }
    }


    private fun logoutUdesk() {
        UdeskSDKManager.getInstance().logoutUdesk()
    }


    private fun sdkPushStatus(call: MethodCall, context: Context?) {
        if (context != null && !this.domain.isNullOrBlank() && !this.appId.isNullOrBlank() && !this.appKey.isNullOrBlank() && !this.userId.isNullOrBlank() && !this.registrationID.isNullOrBlank()) {
            val isOn = call.arguments
            if (isOn is Boolean) {
                var status = "off"
                if (isOn) {
                    status = "on"
                }
                try {
                    UdeskSDKManager.getInstance().setSdkPushStatus(
                        this.domain!!,
                        this.appKey!!,
                        this.userId!!,
                        status,
                        this.registrationID!!,
                        this.appId!!
                    )
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        fludeskChannel?.setMethodCallHandler(null)
    }
}
