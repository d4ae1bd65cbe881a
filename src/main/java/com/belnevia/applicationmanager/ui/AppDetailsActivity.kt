/*
 * Shows the details of one installed app, named by the "packageName" intent extra: a text summary
 * of its version, SDK levels, uid, enabled state, activity and permission counts, install times
 * and directories, plus its icon and a QR code for a market link. What the stop button does
 * depends on OtherUtils.getImplementWay: 1 hides it, 2 runs am force-stop through ShellUtils, and
 * 3 runs it through ShizukuShell. A long press adds a home-screen shortcut to StopAppActivity for
 * this app.
 */
package com.belnevia.applicationmanager.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.belnevia.applicationmanager.R
import com.belnevia.applicationmanager.databinding.ActivityAppDetailsBinding
import com.belnevia.applicationmanager.dialog.MdcDialog
import com.belnevia.applicationmanager.shizuku.Shell
import com.belnevia.applicationmanager.shizuku.ShizukuShell
import com.belnevia.applicationmanager.utils.OtherUtils
import com.belnevia.dbutils.qrcode.QRCodeUtils
import com.belnevia.dbutils.toast.DBToast
import com.belnevia.dbutils.utils.AppUtils
import com.belnevia.dbutils.utils.DateUtils
import com.belnevia.dbutils.utils.ShellUtils
import com.belnevia.uitools.base.BaseAppCompatActivity
import me.zhanghai.android.appiconloader.AppIconLoader

//应用详细界面
class AppDetailsActivity : BaseAppCompatActivity() {

   private lateinit var ada: ActivityAppDetailsBinding
   /**
    * Set to this activity in onCreate and used by the click listeners, so reading it before
    * onCreate throws.
    */
   lateinit var context: Context
   
   override fun onCreate(savedInstanceState: Bundle?) {
       super.onCreate(savedInstanceState)
       ada = ActivityAppDetailsBinding.inflate(layoutInflater)
       setContentView(ada.root)
       context = this
       
       supportActionBar!!.setDisplayHomeAsUpEnabled(true)
       // The extra must be present and name an installed package; otherwise the !! here or
       // getPackageInfo below throws.
       val packageName = intent.getStringExtra("packageName")!!
       
       val pm = packageManager
       val pi = pm.getPackageInfo(packageName, 0)
       val ai = pi.applicationInfo
       // Separate queries with GET_ACTIVITIES and GET_PERMISSIONS fill the activities and
       // requestedPermissions arrays. Either array is null when the app declares none, hence the
       // null checks in the text below.
       val activities = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
       val permissions = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
       
       // trimIndent strips the smallest indent of the non-blank lines, here 13 spaces. The count
       // lines add three spaces to their ten, so "   活动数量" lines up at 13 as well. When an array
       // is null, that line is only spaces and comes out empty.
       val text:String = """
            版本名:${pi.versionName}
            版本代码:${pi.versionCode}
            包名:${ai.packageName}
            
            最低平台API:${ai.minSdkVersion}
            目标平台API:${ai.targetSdkVersion}
            
            uid:${ai.uid}
            冻结状态:${if (ai.enabled)"已启用" else "已停用"}
            系统应用:${if (AppUtils.isSystemApplication(context, ai.packageName)) "是" else "否"}
         
         ${if (activities.activities == null) "" else "   活动数量: " + activities.activities.size}
         ${if (permissions.requestedPermissions == null) "" else "   权限数量: " + permissions.requestedPermissions.size}
    
            首次安装时间:${DateUtils.getTime("yyyy-MM-dd HH:mm:ss",pi.firstInstallTime)}
            最后更新时间:${DateUtils.getTime("yyyy-MM-dd HH:mm:ss",pi.lastUpdateTime)}
            
            安装包目录:${ai.sourceDir}
            
            数据目录:${ai.dataDir}
            lib目录:${ai.nativeLibraryDir}
            
        """.trimIndent()
   
       // 创建图标 loader
       val loader = AppIconLoader(200, true, context)
       // 从 App 中加载图标
       val ico = loader.loadIcon(ai)
       
       ada.imageView1.setImageBitmap(ico)
       ada.imageView2.setImageBitmap(QRCodeUtils.createSimpleQrCodeBitmap("market://details?id="+ai.packageName,500,500))
       ada.textView1.text = text
       ada.textView3.text = AppUtils.getApplicationNameByPackageName(context, ai.packageName)
       
       if (OtherUtils.getImplementWay(context) == 1) ada.button1.visibility = View.GONE
       
       ada.button1.setOnClickListener {
           MdcDialog.showConfirmDialog(context, "提示", "确定要强行停止应用嘛?", object : MdcDialog.OnConfirmDialogButtonListener {
               override fun confirm() {
                   // After the user confirms, any implementation value other than 2 or 3 does
                   // nothing.
                   if (OtherUtils.getImplementWay(context) == 2) {
                       ShellUtils.execCommand("am force-stop $packageName",true)
                       DBToast.showPurpleToast(context,"已终止${AppUtils.getApplicationNameByPackageName(context, ai.packageName)}!")
                   } else if (OtherUtils.getImplementWay(context) == 3) {
                       ShizukuShell.getInstance().exec(Shell.Command("am force-stop $packageName"))
                       DBToast.showPurpleToast(context,"已终止${AppUtils.getApplicationNameByPackageName(context, ai.packageName)}!")
                   }
               }
       
               override fun cancel() {
       
               }
           }).window!!.setWindowAnimations(R.style.DBAnim_Transitions_Via)
       }
       ada.button1.setOnLongClickListener {
   
           val intent1 = Intent()
           // The class name is given as a string so the shortcut intent names StopAppActivity
           // explicitly. It carries the package and the label as extras.
           intent1.setClassName("com.belnevia.applicationmanager","com.belnevia.applicationmanager.ui.StopAppActivity")
           intent1.putExtra("packageName", ai.packageName)
           intent1.putExtra("name", AppUtils.getApplicationNameByPackageName(context, ai.packageName))
           OtherUtils.addShortCut(context,
                                  "终止"+AppUtils.getApplicationNameByPackageName(context,ai.packageName),
                                  R.mipmap.ic_fire,
                                  intent1)
           
           // Returning true consumes the long press, so the confirm dialog from the click listener
           // does not also open.
           true
       }
       ada.button2.setOnClickListener { AppUtils.openInstalledAppDetails(context,ai.packageName) }
   }
   
   override fun onOptionsItemSelected(item: MenuItem): Boolean {
       // The Up arrow, enabled in onCreate, closes this screen.
       if (item.itemId == android.R.id.home) {
           finish()
           return true
       }
       return super.onOptionsItemSelected(item)
   }
   
}
