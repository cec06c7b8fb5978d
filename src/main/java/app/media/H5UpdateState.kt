/*
 * Runs an H5 hot update that can be called more than once: it fetches a version manifest, checks
 * it against the APK version code and the locally stored version, downloads and hashes the zip,
 * unpacks it into a staging directory and swaps that in as the active directory.
 * checkAndApplyUpdate drives the steps and uses the companion's static helpers for network,
 * hashing and unpacking. The installed version is saved in SharedPreferences only after the swap
 * succeeds, so a failed run is tried again on the next call.
 */
package app.media

import android.content.Context
import android.content.SharedPreferences
import com.cylelio.im.BuildConfig
import java.io.File
import java.io.FileInputStream
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.ArrayDeque
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.max
import org.json.JSONObject

/**
 * H5 热更新。
 *
 * 流程：
 *  1. GET version.json
 *  2. 校验 minVersionCode：当前 APK versionCode 必须 >= minVersionCode
 *  3. 远端 version 大于本地记录时下载 zip → 校验 sha256 → 解压到 h5_new/
 *  4. 校验通过 → h5_new/ 重命名替换 h5_active/；失败 → 丢弃 h5_new/
 *  5. 写本地 version 标记
 *
 * 设计：
 *  - 解压做 zip-slip 防护（拒绝含 .. 的条目名和绝对路径）
 *  - sha256 强制校验
 *
 * 无参构造用于调用调度：维护就绪/运行中的调用队列，并在线程池中执行。
 */
class H5UpdateState() {
    var context: Context? = null
    @JvmField
    var prefs: SharedPreferences? = null
    @JvmField
    var executor: ExecutorService? = null
    @JvmField
    var activeDir: File? = null
    /**
     * Only this constructor fills context, prefs and activeDir, which checkAndApplyUpdate
     * dereferences with !!, so an instance made with the no-arg constructor throws there.
     */
    constructor(activity: Context) : this() {
        context = activity
        prefs = activity.getSharedPreferences("h5_update", Context.MODE_PRIVATE)
        executor = Executors.newSingleThreadExecutor()
        activeDir = File(activity.filesDir, "h5_active")
        }

    /** 主流程：检查远端版本 → 若新则下载+校验+安装。返回是否成功更新。 */
    fun checkAndApplyUpdate(): Boolean {
        // 1. version.json
        val verJson = openConnection(VERSION_URL)?.let { connection -> try { if (connection.responseCode !in 200..299) null else connection.inputStream.bufferedReader().use { it.readText() } } catch (e: Exception) { null } finally { connection.disconnect() } } ?: return false
        // Malformed JSON throws JSONException here, and it is not caught, so it reaches the caller
        // instead of giving false.
        val root = JSONObject(verJson)
        // A missing version or minVersionCode reads as 0, and a missing url or sha256 reads as "",
        // which the check below rejects.
        val remoteVer = root.optInt("version", 0)
        val minVer = root.optInt("minVersionCode", 0)
        val zipUrl = root.optString("url")
        val sha256 = root.optString("sha256").lowercase(Locale.ROOT)
        val localVer = prefs!!.getInt(KEY_LOCAL_VER, 0)
        // The remote version must beat both numbers. For example, with APK code 120, stored 0 and
        // remote 118, the method returns false.
        if (remoteVer <= max(APK_VERSION_CODE, localVer)) return false  // 已是最新

        // 2. APK 版本兜底：H5 依赖的原生表面必须 ≤ 当前 APK
        if (APK_VERSION_CODE < minVer) {
            android.util.Log.i("H5Updater", "H5 v$remoteVer 需要 APK versionCode≥$minVer，当前${APK_VERSION_CODE}，跳过")
            return false
        }
        if (zipUrl.isEmpty() || sha256.isEmpty()) return false

        // 3. 下载到 cache
        val ctx = context!!
        // The temp file name includes the version, and the finally block deletes it on every exit
        // path.
        val tmpZip = File(ctx.cacheDir, "h5_$remoteVer.zip")
        try {
            if (!downloadFile(zipUrl, tmpZip)) return false
            // 4. sha256 校验
            if (!sha256Of(tmpZip).equals(sha256, ignoreCase = true)) {
                android.util.Log.w("H5Updater", "H5 包校验失败，丢弃")
                return false
            }
            // 5. 解压到 h5_new/
            val newDir = File(ctx.filesDir, "h5_new")
            // This clears any staging left behind by an earlier failed run, so old files cannot
            // mix into the new package.
            newDir.deleteRecursively()
            newDir.mkdirs()
            if (!unzipTo(tmpZip, newDir)) {
                newDir.deleteRecursively()
                return false
            }
            // 6. index.html 必须存在
            if (!File(newDir, "index.html").exists()) {
                newDir.deleteRecursively()
                return false
            }
            // 7. 替换：删除旧 h5_active/，h5_new/ 改名为 h5_active/
            val oldDir = activeDir!!
            // renameTo needs the target to be absent, so the old active directory is removed
            // first.
            oldDir.deleteRecursively()
            if (newDir.renameTo(oldDir)) {
                prefs!!.edit().putInt(KEY_LOCAL_VER, remoteVer).apply()
                android.util.Log.i("H5Updater", "H5 已更新到 v$remoteVer")
                return true
            } else {
                newDir.deleteRecursively()
                return false
            }
        } finally {
            tmpZip.delete()
        }
    }

    companion object {
        private const val KEY_LOCAL_VER = "dl_version"

        private const val APK_VERSION_CODE = BuildConfig.VERSION_CODE

        /**
         * This is a mutable JVM field, so callers can point it at another manifest before
         * checking.
         */
        @JvmField var VERSION_URL =
            "https://h5-updates.example/h5/version.json"

        fun downloadFile(url: String, file: File): Boolean {
            var connection: HttpURLConnection? = null
            return try {
                connection = openConnection(url) ?: return false
                // Non-2xx responses fail without writing the file.
                if (connection.responseCode !in 200..299) return false
                connection.inputStream.use { `in` ->
                    java.io.FileOutputStream(file).use { output ->
                        `in`.copyTo(output, 8192)
                    }
                }
                // A 0-byte download counts as failure.
                return file.length() > 0L
            } catch (e: Exception) {
                return false
            } finally {
                connection?.disconnect()
            }
        }
        /**
         * This only configures the connection. The connect happens lazily at responseCode, and a
         * bad URL yields null.
         */
        fun openConnection(url: String) = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 30_000
            connection.requestMethod = "GET"
            connection.instanceFollowRedirects = true
            connection.setRequestProperty("Cache-Control", "no-cache")
            connection
        } catch (ignored: Exception) { null }

        fun sha256Of(file: File): String {
            val md = MessageDigest.getInstance("SHA-256")
            FileInputStream(file).use { `in` ->
                val buf = ByteArray(8192)
                var n: Int
                // The loop stops only at the -1 end-of-stream result.
                while (`in`.read(buf).also { n = it } >= 0) md.update(buf, 0, n)
            }
            // Each byte becomes two lowercase hex digits, so a 32-byte digest gives 64 characters.
            return md.digest().joinToString("") { "%02x".format(it) }
        }

        fun unzipTo(zip: File, destDir: File): Boolean {
            // The trailing separator stops a sibling such as ".../h5_new2" from passing the prefix
            // test for ".../h5_new".
            val destCanonical = destDir.canonicalPath + File.separator
            java.util.zip.ZipInputStream(
                java.io.FileInputStream(zip)
            ).use { zin ->
                var entry: java.util.zip.ZipEntry?
                while (zin.nextEntry.also { entry = it } != null) {
                    // Backslashes are normalized so the checks below also catch Windows-style
                    // paths. The ".." test also rejects harmless names like "a..b.js".
                    val name = entry!!.name.replace('\\', '/')
                    // zip-slip 防护：拒绝含 .. 的条目名 或 绝对路径
                    if (name.startsWith("/") || name.contains("..")) {
                        android.util.Log.w("H5Updater", "非法条目名: $name")
                        // Returning mid-stream leaves the entries already extracted in place. The
                        // caller then deletes destDir.
                        return false
                    }
                    val outFile = File(destDir, name)
                    // 二次防护：归一化后必须在 destDir 下
                    if (!outFile.canonicalPath.startsWith(destCanonical)) {
                        android.util.Log.w("H5Updater", "目录穿越: $name")
                        return false
                    }
                    if (entry!!.isDirectory) {
                        outFile.mkdirs()
                    } else {
                        outFile.parentFile?.mkdirs()
                        java.io.FileOutputStream(outFile).use { fos ->
                            zin.copyTo(fos, 8192)
                        }
                    }
                    zin.closeEntry()
                }
            }
            return true
        }
    }
}
