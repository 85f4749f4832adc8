/*
 * Lets the user pick daily-sign share pictures from two sources: server URLs held by
 * ChooseSharePictureViewModel, and local images cropped into the SIGN_IN_DIRECTORY cache folder.
 * ContentSection shows both in one grid, behind an upload tile. The upload path goes from the
 * photo picker to a 9:16 crop into a new cache file, then a minimum size check, scaling, a JPEG
 * rewrite and a 5 MB check; the new image is then prepended and auto-selected. Choices go back
 * through the previous back-stack entry's savedStateHandle under "serverPickImages",
 * "cachePickImages" and "isUpdate". The combined selection is capped at 20.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseSharePicture

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import com.zalbevia.common.contract.InputArgs
import com.zalbevia.common.contract.UCropContract
import com.zalbevia.common.utils.ImageKtUtils
import com.zalbevia.common.utils.Utils
import com.zalbevia.student.R
import com.zalbevia.teacher.compose.utils.getRsp
import com.zalbevia.teacher.compose.ui.components.Header
import com.zalbevia.teacher.compose.ui.components.Loading
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.utils.ToastUtils
import com.zalbevia.ui.theme.Color_FFA0A0A0 as color_FFA0A0A0

/**
 * Folder name used both when creating crop destination files and when listing cached images, so
 * the two must stay equal for uploads to reappear on later visits.
 */
private const val SIGN_IN_DIRECTORY = "sign_in"
private const val TAG = "ChooseSharePictureScreen"

/**
 * 自定义选择活动日签图片页面
 * @param navController Compose navController实例
 * @param viewModelStoreOwner 用于创建本页面viewModel的ViewModelStoreOwner
 * @param viewModel 本页面viewModel 保存页面状态
 * @see ChooseSharePictureViewModel
 */
@Composable
fun ChooseSharePictureScreen(
    navController: NavController,
    viewModelStoreOwner: ViewModelStoreOwner,
    viewModel: ChooseSharePictureViewModel = viewModel(viewModelStoreOwner)
) {

    val context = LocalContext.current
    val totalPicUrls by viewModel.totalPicUrls.collectAsState()
    val checkedPicUrls by viewModel.checkedPicUrls.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // Remembered here and passed down, so ContentSection and UploadImageButton mutate the same
    // list the back handler counts.
    val pickUris = remember { mutableStateListOf<Uri>() }

    LaunchedEffect(key1 = Unit) {
        Log.i(TAG, "EventInfoScreen -> chooseSharePictureViewModel: $viewModel")
    }

    Column {

        Header(
            title = "日签图片选择",
            onClickBack = {
                if (checkedPicUrls.size + pickUris.size > 20){
                    Toast.makeText(context, "日签图片最多选择20张", Toast.LENGTH_SHORT).show()
                    return@Header
                } else if (checkedPicUrls.isEmpty() && pickUris.isEmpty()) {
                    ToastUtils.showShort("请至少选择一张日签图片")
                } else {
                    // Only the server URLs are written here; local picks are already stored under
                    // "cachePickImages" on every toggle and upload.
                    navController.previousBackStackEntry?.savedStateHandle?.set(
                        "serverPickImages", checkedPicUrls.toList()
                    )
                    navController.navigateUp()
                }
            }
        )
        // Each server check or uncheck updates the view model first and then flags "isUpdate" on
        // the previous entry.
        ContentSection(
            navController,
            totalPicUrls,
            checkedPicUrls,
            pickUris,
            { url ->
                viewModel.checkPic(url)
                navController.previousBackStackEntry?.savedStateHandle?.set("isUpdate", true)
            },
            { url ->
                viewModel.uncheckPic(url)
                navController.previousBackStackEntry?.savedStateHandle?.set("isUpdate", true)
            })
    }

    if (isLoading) {
        Loading()
    }
}

@Composable
private fun ContentSection(
    controller: NavController,
    picUrls: List<String>,
    checkedPicUrls: List<String>,
    pickUris: MutableList<Uri>,
    onClickCheck: (String) -> Unit,
    onClickUnCheck: (String) -> Unit
) {

    val context = LocalContext.current
    // Starts empty and is filled by the effect below; fresh uploads are inserted at index 0 so
    // they appear right after the upload tile.
    val cacheImages = remember { mutableStateListOf<Uri>() }

    /**
     * 加载获取离线缓存的图片
     * @see ImageKtUtils.getCacheImages
     */
    LaunchedEffect(key1 = Unit) {
        // Runs once when ContentSection enters composition and restores local picks made on an
        // earlier visit, before the cache folder is listed.
        controller.previousBackStackEntry?.savedStateHandle?.get<List<Uri>>("cachePickImages")
            ?.let {
                pickUris.addAll(it)
            }
        val images = ImageKtUtils.getCacheImages(context, SIGN_IN_DIRECTORY)
        cacheImages.addAll(images)
        Log.i(TAG, "ContentSection -> images: $images")
    }

    // Three fixed columns; every size is multiplied by ratio so tiles keep their proportions
    // across screens.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            horizontal = (14 * ratio).dp, vertical = (20 * ratio).dp
        ),
        verticalArrangement = Arrangement.spacedBy((16 * ratio).dp),
        horizontalArrangement = Arrangement.spacedBy((13 * ratio).dp)
    ) {

        item {
            UploadImageButton(cacheImages, pickUris, controller) {
                // Read at click time, so the upload tile opens the picker only while fewer than 20
                // images are chosen; with 19 chosen, one more upload brings the total to 20.
                checkedPicUrls.size + pickUris.size < 20
            }
        }

        // Local images come before server ones; a tile is checked when its Uri is in pickUris, and
        // each toggle rewrites the whole list to the handle.
        items(count = cacheImages.size) {
            val uri = cacheImages[it]
            PictureCacheItem(
                uri = uri,
                isChecked = pickUris.contains(uri),
                onClickCheck = { checkedUri ->
                    pickUris.add(checkedUri)
                    controller.previousBackStackEntry?.savedStateHandle?.set(
                        "cachePickImages", pickUris.toList()
                    )
                    controller.previousBackStackEntry?.savedStateHandle?.set("isUpdate", true)
                },
                onClickUnCheck = { uncheckedUri ->
                    pickUris.remove(uncheckedUri)
                    controller.previousBackStackEntry?.savedStateHandle?.set(
                        "cachePickImages", pickUris.toList()
                    )
                    controller.previousBackStackEntry?.savedStateHandle?.set("isUpdate", true)
                }
            )
        }

        // Server tiles take their checked state from membership in checkedPicUrls, so equal URLs
        // show the same state.
        items(count = picUrls.size) {
            val url = picUrls[it]
            PictureItem(
                url = url,
                isChecked = checkedPicUrls.contains(url),
                onClickCheck = onClickCheck,
                onClickUnCheck = onClickUnCheck
            )
        }
    }
}


/**
 * 上传图片按钮
 *
 * @param cacheImages 缓存文件中 本地的图片列表
 * @param pickUris 选中的图片列表
 * @param controller [NavController]
 * @param enableClick 是否允许点击上传图片
 */
@Composable
fun UploadImageButton(
    cacheImages: MutableList<Uri>,
    pickUris: MutableList<Uri>,
    controller: NavController,
    enableClick: () -> Boolean
) {

    val context = LocalContext.current
    // Handles the crop result; on every rejection path the cropped cache file is deleted so it
    // does not reappear in the grid.
    val uCropLauncher = rememberLauncherForActivityResult(contract = UCropContract()) { uri ->

        Log.i(TAG, "UploadImageButton -> uCropLauncher -> uri: $uri")
        // A null result ends the handler without touching the lists.
        if (uri == null) return@rememberLauncherForActivityResult

        val pair = ImageKtUtils.getImageSize(context, uri)
        if (pair == null) {
            Log.w(TAG, "UploadImageButton -> pair is null")
            // The deletion runs while the log message is built, so it happens on this path even
            // though it looks like logging.
            Log.i(TAG, "UploadImageButton -> 是否删除缓存文件: ${Utils.deleteUri(context, uri)}")
            return@rememberLauncherForActivityResult
        }

        /**
         * 活动分享图尺寸为750*1334，裁剪后的图片需要压缩成750*1334
         *
         * @see [ImageKtUtils.scaleBitmap]压缩图片
         */
        val (srcWidth, srcHeight) = pair

        // 569 is 320 × 16 / 9 rounded up, the 9:16 height for a 320-wide image; for example
        // 300×533 or 320×560 is rejected.
        if (srcWidth < 320 || srcHeight < 569) {
            Toast.makeText(context, "裁剪图片尺寸不得低于320*569", Toast.LENGTH_SHORT).show()
            Log.i(TAG, "UploadImageButton -> 尺寸太低 是否删除缓存文件: ${Utils.deleteUri(context, uri)}")
            return@rememberLauncherForActivityResult
        }

        var bitmap: Bitmap? = null
        // use closes the stream; if the stream cannot be opened or decoding fails, bitmap stays
        // null.
        context.contentResolver.openInputStream(uri)?.use {
            bitmap = (BitmapFactory.decodeStream(it))
        }

        if (bitmap == null) {
            Log.w(TAG, "UploadImageButton -> bitmap is $bitmap")
            Log.i(TAG, "UploadImageButton -> 是否删除缓存文件: ${Utils.deleteUri(context, uri)}")
            return@rememberLauncherForActivityResult
        }

        // Scaled within 750 by 1334, then written over the same Uri as JPEG at quality 80, so the
        // cached file holds the compressed version.
        val scaledBitmap = ImageKtUtils.scaleBitmap(bitmap!!, maxWidth = 750, maxHeight = 1334)
        context.contentResolver.openOutputStream(uri)
            ?.use { scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        val fileSize = Utils.getFileSize(context, uri)

        // 5 × 1024 × 1024 = 5,242,880 bytes, measured on the rewritten file, not the original
        // crop.
        if (fileSize > 5 * 1024 * 1024) {
            Toast.makeText(context, "文件大于5M!", Toast.LENGTH_SHORT).show()
            Log.i(TAG, "UploadImageButton -> 是否删除缓存文件: ${Utils.deleteUri(context, uri)}")
            return@rememberLauncherForActivityResult
        }

        Log.i(
            TAG,
            "UploadImageButton -> 压缩图片信息 srcWidth: $srcWidth, srcHeight: $srcHeight , width: ${scaledBitmap.width}, height: ${scaledBitmap.height}, fileSize: ${fileSize / 1024f / 1024}M"
        )
        // Recycled only after the log above has read scaledBitmap's width and height.
        bitmap!!.recycle()
        scaledBitmap.recycle()
        // The new file is both shown first and auto-selected, then the full pick list and the
        // "isUpdate" flag are pushed to the previous entry.
        cacheImages.add(0, uri)
        pickUris.add(uri)
        controller.previousBackStackEntry?.savedStateHandle?.set(
            "cachePickImages", pickUris.toList()
        )
        controller.previousBackStackEntry?.savedStateHandle?.set("isUpdate", true)
    }

    val imageLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            Log.i(TAG, "UploadImageButton -> imageLauncher -> uri: $uri")
            if (uri != null) {
                // Each crop gets a new destination named by the current millisecond time in the
                // sign-in cache folder; the 9F, 16F pair matches the 9:16 proportion used by the
                // size checks.
                uCropLauncher.launch(
                    InputArgs(
                        uri,
                        ImageKtUtils.getImageCacheUri(
                            context,
                            SIGN_IN_DIRECTORY,
                            "${System.currentTimeMillis()}.jpg"
                        ),
                        9F, 16F
                    )
                )
            }
        }

    // Same 107×190 footprint as the picture tiles, so the grid rows stay even.
    Column(
        modifier = Modifier
            .width((107 * ratio).dp)
            .height((190 * ratio).dp)
            .clickable {
                // When the cap is reached the tap does nothing and shows no message.
                if (!enableClick()) return@clickable
                // Limits the system picker to images; its result feeds uCropLauncher rather than
                // being used directly.
                val request = PickVisualMediaRequest
                    .Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    .build()
                imageLauncher.launch(request)
            }
            .drawWithCache(UploadImageButtonDrawCache()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Image(painterResource(id = R.drawable.ic_photo_album), contentDescription = "图片上传")
        Text(
            text = "上传图片",
            Modifier.padding(top = (10 * ratio).dp),
            color = color_FFA0A0A0,
            fontSize = getRsp(12),
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Preview with empty lists and a click check that always allows picking.
 */
@Preview("上传图片按钮", backgroundColor = 0x0000, showBackground = false)
@Composable
private fun PreviewUploadImageButton() {
    val controller = rememberNavController()
    UploadImageButton(mutableListOf(), mutableListOf(), controller, { true })
}

/**
 * Feeds fixed sample URLs with nothing checked and no-op callbacks.
 */
@Preview("页面Content", backgroundColor = 0x0000, showBackground = false)
@Composable
fun ContentSectionPreview() {
    val controller = rememberNavController()
    // The first URL is repeated at the end, so those two tiles always show the same checked state.
    val list = listOf(
        "http://oss.example/img_ODY3YzE1YzAtOTYzMS00NzU5LWJiODctNGNjMTJmNzEzOGNh.jpg",
        "http://oss.example/img_ZGE3OWUyMmUtM2MwOC00MWM1LTk0ODgtZjZlZGM3ZDYxNGY2.jpg",
        "http://oss.example/img_NmVmMWNmNWMtYTFhYy00NzFlLTk0YWUtZjVmZjcxMzJlMTg4.jpg",
        "http://oss.example/img_ODY3YzE1YzAtOTYzMS00NzU5LWJiODctNGNjMTJmNzEzOGNh.jpg"
    )
    val checkList = listOf<String>()
    val pickImages = mutableListOf<Uri>()
    ContentSection(controller, list, checkList, pickImages, {}, {})
}

/**
 * 网络图片item
 *
 * @param url 图片url
 * @param isChecked 被选中?
 */
@Composable
fun PictureItem(
    url: String,
    isChecked: Boolean,
    onClickCheck: (String) -> Unit,
    onClickUnCheck: (String) -> Unit
) {

    // Stateless tile: the tap calls uncheck or check based on the isChecked value from the caller,
    // and the caller must recompose with new state for the badge to change.
    Box(
        modifier = Modifier
            .noRippleClickable {
                if (isChecked) onClickUnCheck(url)
                else onClickCheck(url)
            }
            .width((107 * ratio).dp)
            .height((190 * ratio).dp),
        contentAlignment = Alignment.TopEnd,
    ) {
        // Cropped to fill the tile; the same default drawable is shown while loading and on
        // failure.
        AsyncImage(
            model = url,
            contentDescription = null,
            Modifier
                .width((107 * ratio).dp)
                .height((190 * ratio).dp),
            placeholder = painterResource(R.drawable.img_default),
            error = painterResource(R.drawable.img_default),
            contentScale = ContentScale.Crop
        )
        // Badge sits in the top-end corner through the Box's contentAlignment, nudged inward by
        // the offset.
        Image(
            painter = if (isChecked) painterResource(R.drawable.btn_chosetopic_s) else painterResource(
                R.drawable.btn_chosetopic_n
            ),
            contentDescription = null,
            // 右上角偏移量来自设计图
            Modifier
                .size((20 * ratio).dp)
                .offset((-6 * ratio).dp, (6 * ratio).dp),
            contentScale = ContentScale.FillBounds
        )
    }
}


/**
 * 本地缓存图片item: 缓存文件本地的图片以uri方式显示
 *
 * @param uri 缓存文件夹图片Uri[Uri]
 * @param isChecked 是否被选中
 * @see [PictureItem]
 */
@Composable
fun PictureCacheItem(
    uri: Uri,
    isChecked: Boolean,
    onClickCheck: (Uri) -> Unit,
    onClickUnCheck: (Uri) -> Unit
) {

    // Mirrors PictureItem but passes a Uri to the callbacks, matching how pickUris stores local
    // images.
    Box(
        modifier = Modifier
            .noRippleClickable {
                if (isChecked) onClickUnCheck(uri)
                else onClickCheck(uri)
            }
            .width((107 * ratio).dp)
            .height((190 * ratio).dp),
        contentAlignment = Alignment.TopEnd
    ) {
        // Loads the file through the Uri with the same placeholder and error drawable as the
        // server tiles.
        val painter = rememberAsyncImagePainter(
            model = uri,
            placeholder = painterResource(R.drawable.img_default),
            error = painterResource(R.drawable.img_default)
        )
        Image(
            painter = painter,
            contentDescription = "离线缓存图片",
            Modifier
                .width((107 * ratio).dp)
                .height((190 * ratio).dp),
            contentScale = ContentScale.Crop
        )
        Image(
            painter = if (isChecked) painterResource(R.drawable.btn_chosetopic_s)
            else painterResource(R.drawable.btn_chosetopic_n),
            contentDescription = null,
            Modifier
                // 右上角偏移量来自设计图
                .size((20 * ratio).dp)
                .offset((-6 * ratio).dp, (6 * ratio).dp),
            contentScale = ContentScale.FillBounds
        )
    }
}

@Preview("PictureCacheItem", backgroundColor = 0x0000, showBackground = false)
@Composable
private fun PreviewPictureCacheItem() {

    // Uses an empty Uri, unchecked, to preview the tile layout without a real file.
    val uri = Uri.EMPTY
    PictureCacheItem(uri, false, {}, {})
}
