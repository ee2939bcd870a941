/*
 * Renders each recipe with the item_milktea layout: its first photo, name, author nickname with
 * relative creation time, and a single line of material names. convert casts the untyped item to
 * MilkTea before convertMilkTea binds it.
 */
package com.zalnetia.milktea.ui.adapter;

import android.content.Context;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hss01248.image.ImageLoader;
import com.zalnetia.milktea.model.Material;
import com.zalnetia.milktea.model.MilkTea;
import com.zalnetia.milktea.v2.R;

import java.util.List;

/**
 * 配方适配器
 */
public class MilkTeaAdapter extends BaseQuickAdapter {

    private Context context;

    public MilkTeaAdapter(Context context) {
        super(R.layout.item_milktea);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertMilkTea(helper, (MilkTea) item);
    }

    protected void convertMilkTea(BaseViewHolder helper, MilkTea milkTea) {
        ImageLoader.display(helper.getView(R.id.iv_photo_1), milkTea.getPhoto1());

        helper.setText(R.id.tv_name, milkTea.getName());

        // Author and time share one text view, separated by a space.
        helper.setText(R.id.tv_nick_name, milkTea.getUser().getNickName() + " " + TimeUtils.getFriendlyTimeSpanByNow(milkTea.getCreateDatetime()));

        // Names are joined with a Chinese comma, and the last one ends with a Chinese full stop;
        // e.g. materials A, B, C give "A，B，C。". An empty name still gets its separator, so A, "",
        // C gives "A，，C。", and a null list leaves the text empty.
        StringBuilder builder = new StringBuilder();
        List<Material> materials = milkTea.getMaterials();
        if (materials != null) {
            for (int i = 0; i < materials.size(); i++) {
                String name = materials.get(i).getName();
                if (!StringUtils.isEmpty(name)) {
                    builder.append(name);
                }
                builder.append(i == (materials.size() - 1) ? "。" : "，");
            }
        }

        helper.setText(R.id.tv_materials, builder.toString());
    }
}
