/*
 * Lets a user choose one or more 9:16 pictures from cached local images, new uploads and server
 * defaults, and returns the choice to the caller as an activity result. The caller builds the
 * intent with getIntent. ChooseSharePictureScreen loads the defaults through PictureViewModel,
 * then restores earlier picks from the intent extras into snapshot lists that the grid reads and
 * toggles. UploadImageButton sends the system photo picker's result to a crop screen, then checks
 * and recompresses the cropped file before passing it to addPickedImage. The header's back action
 * confirms the selection.
 */
package com.zalbevia.teacher.activity.event.publish

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.IntentCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import coil.compose.rememberAsyncImagePainter
import com.zalbevia.common.contract.InputArgs
import com.zalbevia.common.contract.UCropContract
import com.zalbevia.common.utils.ImageKtUtils
import com.zalbevia.common.utils.Utils
import com.zalbevia.student.R
import com.zalbevia.teacher.compose.utils.rsp
import com.zalbevia.teacher.compose.ui.components.Header
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.viewmodel.event.PictureViewModel
import com.zalbevia.ui.theme.Color_FFA0A0A0
import kotlinx.coroutines.launch

private const val TAG: String = "ChooseSharePictureActivity"
/**
 * Cache subdirectory where each cropped upload is written, under a name built from the current
 * time in milliseconds.
 */
private const val SIGN_IN_DIRECTORY: String = "sign_in"
/**
 * These three key values must match the string literals that getIntent writes, because the screen
 * reads the extras back through these constants.
 */
private const val LOCAL_IMAGES_KEY: String = "localImages"
private const val SERVER_IMAGES_KEY: String = "serverImages"

/**
 * 已经被选中了的图片key
 */
private const val SERVER_IMAGES_SELECT_KEY: String = "serverSelectImages"


/**
 * Hosts ChooseSharePictureScreen as its whole content. The picks live in remembered Compose state,
 * and the screen's effect rebuilds them from this activity's intent extras.
 */
class ChooseSharePictureActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val navController = rememberNavController()
            ChooseSharePictureScreen()
        }
    }

    companion object {
        @JvmStatic
        fun getIntent(
            context: Context,
            localImages: List<Uri>,
            serverImages: List<String>,
            serverSelectImages: List<String>
        ): Intent {
            // Lists are stored as arrays: Uri values as a Parcelable array and URLs as String
            // arrays, matching what the screen reads back with getParcelableArrayExtra and
            // getStringArrayExtra.
            return Intent(context, ChooseSharePictureActivity::class.java)
                .putExtra("localImages", localImages.toTypedArray())
                .putExtra("serverImages", serverImages.toTypedArray())
                .putExtra(
                    "serverSelectImages",
                    serverSelectImages.toTypedArray()
                )
        }

        /**
         * Opens the screen with no extras, so the intent effect sees both lists empty, clears the
         * server picks and shows only the defaults with nothing preselected.
         */
        @JvmStatic
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, ChooseSharePictureActivity::class.java))
        }
    }
}

@Composable
fun ChooseSharePictureScreen(model: PictureViewModel = viewModel()) {
    // Both default lists come from flows on the model, so the grid and the effect at the next
    // LaunchedEffect recompose as the loads finish.
    val defaultServerImages by model.defaultServerPictures.collectAsState()
    val defaultLocalPictures by model.defaultLocalPictures.collectAsState()
    val context = LocalContext.current
    // Local picks are compared by Uri equality in contains, add and remove, so each item's checked
    // state is just membership in this list.
    val localPickImages = remember {
        mutableStateListOf<Uri>()
    }
    // 服务器返回 + 已经被选中的
    val serverPickUrls = remember {
        mutableStateListOf<String>()
    }
    // 已经被选中了的图片
    val serverSelectImages = remember {
        mutableStateListOf<String>()
    }
    // 加载本地缓存图片和服务器默认图片
    LaunchedEffect(Unit) {
        model.getDefaultCache(context)
        model.getDefaultSharedPicUrl()
    }
    // 拿到传递过来的图片重新设置为选中状态
    LaunchedEffect(defaultServerImages.size, defaultLocalPictures.size) {
        // Without a hosting Activity, as in the preview, there are no extras to restore and the
        // effect stops here.
        val intent = (context as? Activity)?.intent ?: return@LaunchedEffect
        Log.i(TAG, "ChooseSharePictureScreen -> intent: ${intent.extras}")
        val localImages: List<Uri> =
            IntentCompat.getParcelableArrayExtra(intent, LOCAL_IMAGES_KEY, Uri::class.java)
                ?.filterIsInstance<Uri>()
                .orEmpty()
        val serverImages: List<String> =
            intent.getStringArrayExtra(SERVER_IMAGES_KEY)?.toList().orEmpty()

        Log.i(
            TAG,
            "ChooseSharePictureScreen -> localImages: $localImages, serverImages: $serverImages"
        )
        // When no local or server images were passed, only the previously selected URLs are
        // restored as picked, and localPickImages is left as it is.
        if (localImages.isEmpty() && serverImages.isEmpty()) {
            val serverSelectImagesData: List<String> =
                intent.getStringArrayExtra(SERVER_IMAGES_SELECT_KEY)?.toList().orEmpty()
            Log.i(
                TAG,
                "ChooseSharePictureScreen -> serverSelectImagesData: $serverSelectImagesData"
            )
            serverPickUrls.clear()
            serverPickUrls.addAll(serverSelectImagesData)
            // 剔除掉服务器默认值, 得到的就是上一次选择的照片
            serverSelectImages.clear()
            // Example: selected extras [a, b] and defaults [b, c] give serverSelectImages [a]. The
            // grid then shows a, b and c once each, with a and b checked.
            serverSelectImages.addAll(serverSelectImagesData.toSet() - defaultServerImages.toSet())
            return@LaunchedEffect
        }
        localPickImages.clear()
        serverPickUrls.clear()
        localPickImages.addAll(localImages)
        serverPickUrls.addAll(serverImages)
        val serverSelectImagesData: List<String> =
            intent.getStringArrayExtra(SERVER_IMAGES_SELECT_KEY)?.toList().orEmpty()

        serverSelectImages.clear()
        serverSelectImages.addAll(serverSelectImagesData.toSet() - defaultServerImages.toSet())
        Log.i(
            TAG,
            "ChooseSharePictureScreen -> viewModel.defaultServerSelectImage: ${model.defaultServerSelectImage}"
        )
    }
    // The header's back action doubles as the confirm button. Leaving without a pick is blocked by
    // a toast, and otherwise the picks are returned as a result and the activity finishes.
    Column {
        Header(
            title = "日签图片选择",
            onClickBack = {
                // 选中图片
                if (localPickImages.isEmpty() && serverPickUrls.isEmpty()) {
                    Toast.makeText(context, "请至少选择一张日签图片", Toast.LENGTH_SHORT).show()
                } else {
                    if (context is Activity) {
                        context.setResult(
                            Activity.RESULT_OK,
                            Intent().putExtras(
                                bundleOf(
                                    "localImageKey" to localPickImages.toList(),
                                    "serverImageKey" to serverPickUrls.toList()
                                )
                            )
                        )
                        context.finish()
                    }
                }
            }
        )
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 14.ratio, vertical = 20.ratio),
            verticalArrangement = Arrangement.spacedBy(16.ratio),
            horizontalArrangement = Arrangement.spacedBy(13.ratio),
        ) {
            item {
                // The upload tile is always the first grid cell. Its click gate here always
                // returns true.
                UploadImageButton(localPickImages, model) { true }
            }
            // Tapping a cached local picture toggles its Uri in localPickImages. The checked flag
            // is recomputed from that list on every recomposition.
            items(defaultLocalPictures) { uri ->
                PictureCacheItem(
                    uri,
                    localPickImages.contains(uri),
                    onClickCheck = { localPickImages.add(uri) },
                    onClickUnCheck = { localPickImages.remove(uri) }
                )
            }
            // 已经被选中的图片 + 服务器默认图片
            val serverPictures = serverSelectImages + defaultServerImages
            items(serverPictures) { url ->
                PictureCacheItem(
                    url,
                    serverPickUrls.contains(url),
                    onClickCheck = { serverPickUrls.add(url) },
                    onClickUnCheck = { serverPickUrls.remove(url) }
                )
            }
        }
    }
}

/**
 * 用户未上传图片的时候展示按钮, 触发按钮后可以选择图片
 */
@Composable
fun UploadImageButton(
    localPickImages: MutableList<Uri>,
    model: PictureViewModel,
    enableClick: () -> Boolean
) {
    // Scope tied to this composable, used to run addPickedImage after the crop result arrives.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val imageWidth = 107.ratio
    val imageHeight = 190.ratio
    val uCropLauncher =
        rememberLauncherForActivityResult(UCropContract()) { uri ->
            Log.i(TAG, "UploadImageButton -> uCropLauncher -> uri: $uri")
            // A null Uri means the crop was cancelled, so there is nothing to check or delete.
            if (uri == null) return@rememberLauncherForActivityResult
            val pair = ImageKtUtils.getImageSize(context, uri)
            if (pair == null) {
                Log.w(TAG, "UploadImageButton -> pair is null")
                // The cached crop is deleted as a side effect of building this log message.
                // Removing the log line would leave the rejected file in the cache. The same holds
                // for the other rejection branches.
                Log.i(
                    TAG,
                    "UploadImageButton -> 是否删除缓存文件: ${Utils.deleteUri(context, uri)}"
                )
                return@rememberLauncherForActivityResult
            }
            val srcWidth = pair.first
            val srcHeight = pair.second
            // The minimum matches the 9:16 crop: 320 × 16 / 9 ≈ 568.9, rounded up to 569.
            if (srcWidth < 320 || srcHeight < 569) {
                Toast.makeText(context, "裁剪图片尺寸不得低于320*569", Toast.LENGTH_SHORT).show()
                Log.i(
                    TAG,
                    "UploadImageButton -> 尺寸太低 是否删除缓存文件: ${Utils.deleteUri(context, uri)}"
                )
                return@rememberLauncherForActivityResult
            }

            // Decoding reads the whole cropped file into memory. A null bitmap means the file
            // could not be decoded, so it is deleted like other rejects.
            val src: Bitmap? = context.contentResolver.openInputStream(uri).use(BitmapFactory::decodeStream)
            if (src == null) {
                Log.w(TAG, "UploadImageButton -> bitmap is $src")
                Log.i(
                    TAG,
                    "UploadImageButton -> 是否删除缓存文件: ${Utils.deleteUri(context, uri)}"
                )
                return@rememberLauncherForActivityResult
            }

            // The scaled bitmap overwrites the cropped file at the same Uri as JPEG at quality 80.
            // If no output stream opens, the crop output stays unchanged.
            val newBitmap = ImageKtUtils.scaleBitmap(src, 750, 1334)
            context.contentResolver.openOutputStream(uri)?.use {
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, it)
            }
            // 检测图片大小
            val fileSize = Utils.getFileSize(context, uri)
            // The limit is checked after recompression: 1024 × 1024 × 5 = 5,242,880 bytes.
            if (fileSize > 1024 * 1024 * 5) {
                Toast.makeText(context, "文件大于5M!", Toast.LENGTH_SHORT).show()
                Log.i(
                    TAG,
                    "UploadImageButton -> 是否删除缓存文件: ${Utils.deleteUri(context, uri)}"
                )
                return@rememberLauncherForActivityResult
            }
            Log.i(
                TAG,
                "UploadImageButton -> 压缩图片信息 srcWidth: $srcWidth" +
                        ", srcHeight: $srcHeight" +
                        " , width: ${newBitmap.width}, height: ${newBitmap.height}" +
                        ", fileSize: ${fileSize / 1024f / 1024}M"
                )
            // 成功通知上传
            src.recycle()
            // Both bitmaps are recycled only on this success path, after their sizes have been
            // logged.
            newBitmap.recycle()
            // Runs the add in the composable's scope, so it is cancelled if the button leaves
            // composition.
            coroutineScope.launch {
                addPickedImage(model, context, localPickImages, uri)
            }
        }
    // 裁剪图片
    val imageLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            Log.i(TAG, "UploadImageButton -> imageLauncher -> uri: $uri")
            // A null Uri means the user closed the picker without choosing.
            if (uri == null) return@rememberLauncherForActivityResult
            // Each pick gets a fresh destination named by the current time in milliseconds, and
            // the crop is locked to a 9:16 aspect ratio.
            uCropLauncher.launch(
                InputArgs(
                    source = uri,
                    dest = ImageKtUtils.getImageCacheUri(
                        context,
                        SIGN_IN_DIRECTORY,
                        "${System.currentTimeMillis()}.jpg"
                    ),
                    aspectX = 9f,
                    aspectY = 16f
                )
            )
        }
    // The tile has the same 107 by 190 ratio-scaled size as PictureCacheItem, so it lines up in
    // the grid.
    Column(
        modifier = Modifier
            .width(imageWidth)
            .height(imageHeight)
            .clickable {
                // The picker opens only when the caller's gate returns true, and it is limited to
                // images.
                if (enableClick()) {
                    val request = PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                        .build()
                    imageLauncher.launch(request)
                }
            }
            .drawWithCache(UploadImageButtonDrawWithCache),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.ic_photo_album),
            contentDescription = "图片上传"
        )
        val rsp = 12.rsp
        Text(
            text = "上传图片",
            modifier = Modifier.padding(top = 10.ratio),
            color = Color_FFA0A0A0,
            fontSize = rsp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Receives a Uri for local pictures or a URL string for server pictures. Both are passed to Coil
 * as the image model. Checked state belongs to the caller, and a click reports the same value back
 * through the matching callback.
 */
@Composable
fun PictureCacheItem(
    uri: Any?,
    isChecked: Boolean,
    onClickCheck: (Any?) -> Unit,
    onClickUnCheck: (Any?) -> Unit
) {
    val imageWidth = 107.ratio
    val imageHeight = 190.ratio
    Box(
        modifier = Modifier
            .noRippleClickable {
                // Calls only one callback per tap, chosen by the current state, so a picture
                // cannot be added twice to a pick list through this item.
                if (isChecked) onClickUnCheck(uri) else onClickCheck(uri)
            }
            .width(imageWidth)
            .height(imageHeight),
        contentAlignment = Alignment.TopEnd
    ) {
        // The default drawable is shown while loading and when loading fails. Crop scaling fills
        // the tile without distortion.
        Image(
            painter = rememberAsyncImagePainter(
                model = uri,
                placeholder = painterResource(R.drawable.img_default),
                error = painterResource(R.drawable.img_default)
            ),
            contentDescription = "离线缓存图片",
            modifier = Modifier
                .width(imageWidth)
                .height(imageHeight),
            contentScale = ContentScale.Crop
        )
        // Check mark in the top-right corner, pulled 6 units inward from both edges.
        Image(
            painter = if(isChecked) painterResource(R.drawable.btn_chosetopic_s) else painterResource(R.drawable.btn_chosetopic_n),
            contentDescription = null,
            modifier = Modifier
                .size(20.ratio)
                .offset(x = (-6).ratio, y = 6.ratio),
            contentScale = ContentScale.FillBounds
        )
    }
}


/**
 * Has no Activity context, so the intent effect returns early and the screen shows only what the
 * model's default loads provide.
 */
@Preview(widthDp = 360, heightDp = 640)
@Composable
private fun PreviewChooseSharePicture() {
    ChooseSharePictureScreen()
}
