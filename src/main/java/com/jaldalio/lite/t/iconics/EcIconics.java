/*
 * Enum of icon glyphs from a custom icon font, each constant holding the character code that draws
 * it, and implementing the Iconics IIcon contract so an icon can be looked up by its name. All
 * constants return one shared typeface instance, which is created the first time any constant asks
 * for it.
 */
package com.jaldalio.lite.t.iconics;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

/**
 * 自定义iconfont资源
 */
public enum EcIconics implements IIcon {
    kuu_md_btn_coupons('\ue67b'),
    kuu_md_btn_discount('\ue67e'),
    kuu_md_volume('\ue605'),
    kuu_md_eyeoff('\ue610'),
    kuu_md_eyeon('\ue611'),
    kuu_md_contacts('\ue616'),
    kuu_md_add('\ue617'),
    kuu_search_old('\ue623'),
    kuu_btn_more('\ue646'),//更多
    kuu_md_btn_close('\ue663'),
    kuu_md_icon_warning('\ue692'),
    kuu_md_btn_filtered('\ue670'),
    kuu_md_btn_2law('\ue671'),//2.0
    kuu_md_btn_edit('\ue672'),
    kuu_md_btn_1law('\ue673'),//1.0
    kuu_md_btn_delete('\ue674'),
    kuu_md_btn_cart('\ue675'),
    kuu_md_btn_settings('\ue676'),//设置
    kuu_md_btn_store('\ue677'),//关注店铺
    kuu_md_btn_scan('\ue678'),//扫一扫
    kuu_md_btn_imageSearch('\ue679'),//拍照搜索
    kuu_md_btn_service('\ue67a'),//客服
    kuu_md_late('\ue61b'),
    kuu_md_gift('\ue61d'),
    kuu_md_btn_share('\ue66a'),
    kuu_md_btn_wishlist('\ue66b'),//心
    kuu_md_btn_wishlist_sele('\ue66c'),//心选中
    kuu_md_btn_message('\ue66d'),
    kuu_md_btn_back('\ue65d'),
    kuu_md_btn_back2('\ue6a0'),
    kuu_md_btn_next('\ue65e'),
    kuu_md_btn_up('\ue65f'),//shang
    kuu_md_icon_selfpick('\ue68c'),//自提地址
    kuu_md_btn_phone('\ue687'),
    kuu_btn_delete_L('\ue69d'),
    kuu_md_btn_down('\ue660'),
    kuu_md_btn_check('\ue662'),
    kuu_md_btn_search('\ue669'),
    kuu_md_btn_more('\ue666'),
    kuu_md_btn_suggestion('\ue66e'),
    kuu_md_btn_fresh('\ue667'),
    kuu_settings_line('\ue6a2'),
    kuu_searchSimilar('\ue6a3'),//searchSimilar
    kuu_change('\ue6a4'),
    kuu_prime_label('\ue6a6'),//标签prime
    kuu_download('\ue6ad'),//下载
    kuu_md_btn_backRight('\ue6ae');


    /**
     * Shared by every constant and left null until the first getTypeface call creates it; later
     * calls from any constant return the same object.
     */
    private static ITypeface TYPEFACE = null;
    /**
     * The glyph's code point in the typeface, fixed by the constructor argument of each constant.
     */
    char character;

    EcIconics(char paramChar) {
        this.character = paramChar;
    }

    @Override
    public String getFormattedName() {
        // Wraps the constant name in braces; for example, kuu_md_add gives "{kuu_md_add}".
        return "{" + name() + "}";
    }

    @Override
    public char getCharacter() {
        return this.character;
    }

    @Override
    public String getName() {
        // Uses the constant name exactly as declared, mixed case included, so
        // kuu_md_btn_imageSearch stays in that form.
        return name();
    }

    @Override
    public ITypeface getTypeface() {
        if (TYPEFACE == null) {
            TYPEFACE = new EcITypeface();
        }
        return TYPEFACE;
    }
}
