/*
 * Builds the whole screen from code in onCreate, then keeps it in step with three ViewModels whose
 * state flows are collected only while the activity is started. Views are found later by the tags
 * set at build time. Favourites feed an ArrayObjectAdapter behind a HorizontalGridView, and a card
 * click opens the detail screen. The VIP panel rebuilds its package buttons and its QR bitmap only
 * when their data changes, and a change of the paid flag to true asks the profile ViewModel to
 * refresh.
 */
package com.example.umuttv.mine

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.umuttv.common.show
import com.example.umuttv.common.tvButton
import com.example.umuttv.common.TvImageLoader
import com.example.umuttv.common.UiText
import com.example.umuttv.data.model.VipItem
import com.example.umuttv.detail.VideoDetailActivity
import com.example.umuttv.favorite.FavoriteUiState
import com.example.umuttv.favorite.FavoriteViewModel
import com.example.umuttv.home.CardPresenter
import com.example.umuttv.home.UmutCardItem
import kotlinx.coroutines.launch

/**
 * The "mine" page in one code-built screen: profile with logout, the favourites row and the VIP
 * purchase panel (packages, pay type, pay QR, paid message).
 */
class MineActivity : AppCompatActivity() {
    private val mineViewModel: MineViewModel by viewModels()
    private val favoriteViewModel: FavoriteViewModel by viewModels()
    private val vipViewModel: VipViewModel by viewModels()
    /**
     * showFavorites replaces these items as a whole, and the click handler casts each one to
     * UmutCardItem.
     */
    private val favorites = ArrayObjectAdapter(CardPresenter())
    private lateinit var root: LinearLayout
    private lateinit var grid: HorizontalGridView
    private lateinit var packageRow: LinearLayout
    private lateinit var qrImage: ImageView
    /**
     * Null until the first VIP state, so the first update always builds the package buttons; later
     * lists are compared with equals.
     */
    private var shownPackages: List<VipItem>? = null
    /**
     * The last QR text drawn, compared with each state's qrContent so the bitmap is encoded only
     * when that text changes.
     */
    private var shownQr = ""
    /**
     * The paid flag from the previous VIP state, so the profile is refreshed once when the flag
     * changes, not on every emission while it stays true.
     */
    private var wasPaid = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.parseColor("#181818"))
            setPadding(60, 36, 60, 36)
        }
        val profile = panel(LinearLayout.HORIZONTAL)
        profile.addView(ImageView(this).apply { tag = "avatar"; scaleType = ImageView.ScaleType.CENTER_CROP }, lp(120, 120))
        profile.addView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(text("name", 28f))
            addView(text("profile", 17f))
        }, lp(0, WRAP, start = 28).apply { weight = 1f })
        profile.addView(button("logout", UiText.t("退出登录", "چېكىنىش")) {
            mineViewModel.logout()
            finish()
        })
        root.addView(profile, lp(MATCH, WRAP))

        val favHeader = LinearLayout(this).apply { gravity = Gravity.CENTER_VERTICAL }
        favHeader.addView(text("fav_title", 22f).apply { show(UiText.t("我的收藏", "ساقلانمىلىرىم"), bold = true) })
        // getOrNull turns the delete into a no-op when the selected position lies outside the
        // list, as when nothing is selected.
        favHeader.addView(button("fav_delete", UiText.t("删除", "ئۆچۈرۈش")) {
            // The grid keeps its selected position while focus sits on this button.
            favoriteViewModel.state.value.items.getOrNull(grid.selectedPosition)?.let(favoriteViewModel::delete)
        }, lp(WRAP, WRAP, start = 28))
        favHeader.addView(button("fav_clear", UiText.t("清空", "تازىلاش")) { favoriteViewModel.clearAll() }, lp(WRAP, WRAP, start = 16))
        favHeader.addView(text("fav_status", 17f), lp(WRAP, WRAP, start = 28))
        root.addView(favHeader, lp(MATCH, WRAP, top = 24))
        // Assigned before any click can run, so the delete handler above always sees it
        // initialised.
        grid = HorizontalGridView(this).apply {
            tag = "favorites"
            setItemSpacing(24)
            setPadding(8, 14, 8, 14)
            clipToPadding = false
            adapter = ItemBridgeAdapter(favorites).apply {
                setAdapterListener(object : ItemBridgeAdapter.AdapterListener() {
                    // Runs once for each created view holder; the click reads holder.item only
                    // when clicked, so a recycled holder opens the card it shows now.
                    override fun onCreate(holder: ItemBridgeAdapter.ViewHolder) {
                        holder.itemView.setOnClickListener {
                            val card = holder.item as UmutCardItem
                            startActivity(VideoDetailActivity.createIntent(this@MineActivity, card.id, card.title))
                        }
                    }
                })
            }
        }
        root.addView(grid, lp(MATCH, 250))

        val vip = panel(LinearLayout.HORIZONTAL)
        val vipColumn = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        vipColumn.addView(text("vip_title", 22f).apply { show(UiText.t("开通会员", "VIP ئېچىش"), bold = true) })
        packageRow = LinearLayout(this)
        vipColumn.addView(packageRow, lp(WRAP, WRAP, top = 16))
        vipColumn.addView(LinearLayout(this).apply {
            // The values 1 and 2 are the ones showVip compares with state.payType to mark the
            // chosen button.
            addView(button("pay_1", UiText.t("微信支付", "ئۈندىدار")) { vipViewModel.switchPayType(1) })
            addView(button("pay_2", UiText.t("支付宝", "جىفۇباۋ")) { vipViewModel.switchPayType(2) }, lp(WRAP, WRAP, start = 16))
        }, lp(WRAP, WRAP, top = 16))
        vipColumn.addView(text("vip_message", 18f), lp(WRAP, WRAP, top = 16))
        vip.addView(vipColumn, lp(0, WRAP).apply { weight = 1f })
        qrImage = ImageView(this).apply { tag = "qr"; setBackgroundColor(Color.WHITE) }
        vip.addView(qrImage, lp(240, 240))
        root.addView(vip, lp(MATCH, WRAP, top = 16))
        setContentView(root)

        // repeatOnLifecycle cancels all three collections on stop and restarts them on start, when
        // each StateFlow replays its current value. The two launched collectors run beside the VIP
        // collect, which keeps the block open.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { mineViewModel.state.collect(::showProfile) }
                launch { favoriteViewModel.state.collect(::showFavorites) }
                vipViewModel.state.collect(::showVip)
            }
        }
        // Packages load only on first creation; after a configuration change the retained
        // VipViewModel still holds its state.
        if (savedInstanceState == null) vipViewModel.load()
    }

    private fun showProfile(state: MineUiState) {
        val user = state.user
        TvImageLoader.loadPoster(root.findViewWithTag("avatar"), user.avatar, 120, 120)
        show("name", user.nickName.ifBlank { UiText.t("未设置昵称", "ئىسىم يوق") })
        // Blank entries are dropped. For a non-VIP user with uid 5 and credit 10, with no loading
        // and no error, this gives three lines: the ID, the non-member label and the credit line.
        show("profile", listOf(
            "ID: ${user.uid}",
            if (user.isVip) "VIP ${user.vipLevel}  " + UiText.t("到期 ", "ۋاقتى ") + user.vipExpire
            else UiText.t("非会员", "VIP ئەمەس"),
            UiText.t("积分 ", "جۇغلانما ") + user.credit,
            if (state.loading) UiText.t("加载中...", "يۈكلىنىۋاتىدۇ...") else state.error
        ).filter { it.isNotBlank() }.joinToString("\n"))
    }

    private fun showFavorites(state: FavoriteUiState) {
        favorites.setItems(state.items, null)
        // Loading wins over an error, and an error wins over the empty hint; a loaded list that is
        // not empty shows no status.
        show("fav_status", when {
            state.isLoading -> UiText.t("加载中...", "يۈكلىنىۋاتىدۇ...")
            state.error.isNotBlank() -> state.error
            state.items.isEmpty() -> UiText.t("暂无收藏", "ساقلانما يوق")
            else -> ""
        })
    }

    private fun showVip(state: VipUiState) {
        // Package buttons are built again only for a new list, so focus is not lost on each update.
        if (state.packages != shownPackages) {
            shownPackages = state.packages
            // The old buttons go before the new ones are added, so a child's index matches the
            // package index used by selectPackage and by the selection loop below.
            packageRow.removeAllViews()
            state.packages.forEachIndexed { index, item ->
                val label = UiText.t(item.name, item.nameWi) + "  ¥" + item.priceNow.ifBlank { item.price }
                packageRow.addView(button("package_$index", label) { vipViewModel.selectPackage(index) }, lp(WRAP, WRAP, start = if (index == 0) 0 else 16))
            }
        }
        // Selection is applied on every update because the buttons are rebuilt only for a new
        // list; a selectedIndex outside the row leaves every package unselected.
        for (index in 0 until packageRow.childCount) select(packageRow.getChildAt(index), index == state.selectedIndex)
        select(root.findViewWithTag("pay_1"), state.payType == 1)
        select(root.findViewWithTag("pay_2"), state.payType == 2)
        if (state.qrContent != shownQr) {
            shownQr = state.qrContent
            // zxing rejects blank content, which leaves the QR empty.
            qrImage.setImageBitmap(runCatching { QrCodeBitmap.create(shownQr, 240) }.getOrNull())
        }
        // The order sets the priority: paid beats an error, an error beats loading, and only a
        // selected package with nothing pending gets the scan prompt. Its price comes from
        // payData, or else from the package's priceNow.
        show("vip_message", when {
            state.paid -> UiText.t("支付成功，会员已开通", "تۆلەم مۇۋەپپەقىيەتلىك بولدى، VIP ئېچىلدى")
            state.error.isNotBlank() -> state.error
            state.loading || state.loadingQr -> UiText.t("加载中...", "يۈكلىنىۋاتىدۇ...")
            state.selectedPackage == null -> UiText.t("暂无会员套餐", "VIP بولىقى يوق")
            else -> UiText.t("请扫码支付 ¥", "QR كودنى سىكانىرلاپ تۆلەڭ ¥") +
                state.payData?.price.orEmpty().ifBlank { state.selectedPackage?.priceNow.orEmpty() }
        })
        // The pay refreshed the stored user; the profile shows the new VIP state.
        if (state.paid != wasPaid) {
            wasPaid = state.paid
            // Only the change to paid triggers a refresh; a later change back to false just
            // records the flag.
            if (state.paid) mineViewModel.refresh()
        }
    }

    private fun show(tag: String, value: String) {
        root.findViewWithTag<TextView>(tag).show(value)
    }

    private fun text(tag: String, size: Float) = TextView(this).apply {
        this.tag = tag
        textSize = size
        setTextColor(Color.parseColor("#DDDDDD"))
    }

    private fun button(tag: String, label: String, onClick: () -> Unit) = tvButton(this, label, onClick).apply { this.tag = tag }

    private fun select(view: View, selected: Boolean) {
        view.isSelected = selected
    }

    private fun panel(orientation: Int) = LinearLayout(this).apply {
        this.orientation = orientation
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(Color.parseColor("#1B1B1B"))
        setPadding(24, 20, 24, 20)
    }

    /**
     * Sizes and margins are raw pixels that are not scaled for density; start maps to marginStart,
     * so it lies on the right in right-to-left layouts.
     */
    private fun lp(width: Int, height: Int, start: Int = 0, top: Int = 0) =
        LinearLayout.LayoutParams(width, height).apply { marginStart = start; topMargin = top }

    companion object {
        private const val MATCH = LinearLayout.LayoutParams.MATCH_PARENT
        private const val WRAP = LinearLayout.LayoutParams.WRAP_CONTENT

        fun createIntent(context: Context): Intent = Intent(context, MineActivity::class.java)
    }
}
