/*
 * Shows the language list and lets the user pick one; on confirm it saves that choice and returns
 * RESULT_OK. onCreate takes the stored local language type, or a code derived from the system
 * locale when none is stored. It converts that to a server code and marks the first list entry
 * with that code. Item clicks move the single selection and update `language`. The confirm
 * listener converts `language` back to a local type and saves it.
 */
package com.elnolor.ecosphere.ui;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.common.LanguageSelectHelper;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.network.Constants;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.ui.adapter.SelectLanguageAdapter;
import com.elnolor.ecosphere.ui.bean.LanguageModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * 语言选择页
 *
 */
public class SelectLanguageActivity extends BaseFragmentActivity{

    public static String tag = SelectLanguageActivity.class.getSimpleName();

    private SelectLanguageAdapter adapter;
    /**
     * Local language type as stored by LanguageSelectHelper; an empty value means nothing was
     * saved yet and the system locale is used instead.
     */
    private String sp_language_type = "";
    private TextView tv_youBian,tv_zhongJian ;
    private RelativeLayout rll_bark;

    private ListView listView;
    private ArrayList<LanguageModel> list_entity;
    /**
     * Server-side code of the current choice, shared by onCreate, the item listener and the
     * confirm listener; if the user confirms without tapping a row it still holds the code derived
     * in onCreate.
     */
    private String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhw_select_language);

        sp_language_type = LanguageSelectHelper.getLangueType();
        if (TextUtils.isEmpty(sp_language_type)) {//获取默认语言类型
            sp_language_type =  matchSystemLocal();
        }

        tv_youBian = findViewById(R.id.tv_youBian);
        tv_zhongJian= (TextView) findViewById(R.id.tv_zhongJian);

        rll_bark= (RelativeLayout) findViewById(R.id.rll_bark);
        listView = (ListView) findViewById(R.id.listView);

        tv_zhongJian.setText(getString(R.string.multi_lingual_a));
        tv_youBian.setText(getString(R.string.determine));

        tv_youBian.setOnClickListener(new tv_youBian_Listener());
        rll_bark.setOnClickListener(new rll_bark_Listener());

        list_data_lv();

        // Only the first entry whose code matches is marked; when none matches, the list opens
        // with no row selected.
        language = LanguageSelectHelper.transLocalLan2ServerCode(sp_language_type);
        for (int i = 0; i < list_entity.size(); i++) {
            if (list_entity.get(i).getLanguage().equals(language)) {
                list_entity.get(i).setSelected(true);
                break;
            }
        }
        adapter= new SelectLanguageAdapter(this, list_entity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new listView_Listener());
    }

    /**
     * 根据系统语言 获取 后台匹配的语言类型
     * @return 默认为 en
     */
    private String matchSystemLocal() {
        // From API 24 the first system locale is read from the system configuration, otherwise the
        // JVM default locale. For example zh_TW gives "tw", pt_BR gives "br", and es_MX matches no
        // branch and falls through to "en".
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String country = locale.getCountry();
        String language = locale.getLanguage();
        // Some languages match on language alone (en, de, ja, ms, th, uk, ru, fa, iw/he); the
        // others need a specific country too, so fr_BE or ko_KP also end as "en".
        if ("en".equals(language)) {
            return "en";
        } else if ("es".equals(language) && "ES".equals(country)) {
            return "es";
        } else if ("es".equals(language)&& "LA".equals(country)) {
            return "la";
        } else if ("zh".equals(language) && "HK".equals(country)) {
            return "hk";
        } else if ("zh".equals(language) && "CN".equals(country)) {
            return "cn";
        } else if ("zh".equals(language) && "TW".equals(country)) {
            return "tw";
        } else if ("de".equals(language)) {
            return "de";
        } else if ("pt".equals(language) && "PT".equals(country)) {
            return "pt";
        } else if ("pt".equals(language) && "BR".equals(country)) {
            return "br";
        } else if ("ja".equals(language)) {
            return "jp";
        } else if ("ms".equals(language)) {
            return "my";
        } else if ("fr".equals(language) && "CA".equals(country)) {
            return "ca";
        }else if ("th".equals(language)) {
            return "th";
        }else if ("uk".equals(language)) {
            return "uk";
        }else if ("ru".equals(language)) {
            return "ru";
        }else if ("fa".equals(language)) {
            return "fa";
        }else if ("iw".equals(language) || "he".equals(language)) {
            return "iw";
        }else if ("fr".equals(language) && "FR".equals(country)) {
            return "fr";
        }else if ("ko".equals(language) && "KR".equals(country)) {
            return "ko";
        }else if ("it".equals(language) && "IT".equals(country)) {
            return "it";
        }
        return "en";
    }

    /**
     * 对语言类型进行处理
     */
    private void list_data_lv() {
        list_entity = LanguageSelectHelper.getLanguageList(this);
        // Sorted in place by display name with String.compareTo, which orders by UTF-16 values, so
        // "Zulu" would come before "español".
        Collections.sort(list_entity, new SortByName());

    }

    public class SortByName implements Comparator<LanguageModel> {
        @Override
        public int compare(LanguageModel o1, LanguageModel o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }

    //确定按钮的监听
    class tv_youBian_Listener implements View.OnClickListener{

        @Override
        public void onClick(View arg0) {
            // Sends the analytics event, sets a flag on MainPageActivity, and saves the local
            // type. It then records HASSETLANGUAGE as "1" and refreshes the language in Constants
            // before returning RESULT_OK.
            BigdataManager.getInstance().send("USER_SETTING_LANGUAGE_SUCCESS");
            MainPageActivity.hasChangeLanguageFlag = true;
            LanguageSelectHelper.setLanguageType(
                    LanguageSelectHelper.transServerCode2LocalLan(language));

            LanguageSelectHelper.saveString(LanguageSelectHelper.HASSETLANGUAGE, "1");

            Constants.updateLang();
            setResult(RESULT_OK);
            finish();
        }
    }

    //返回
    class rll_bark_Listener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Closes without calling setResult, so the caller receives the default RESULT_CANCELED
            // and nothing is saved.
            finish();
        }
    }

    //listView的监听
    class listView_Listener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1,
                                int position, long id) {
            //遍历所有的数据，将所选中的全部设置为false
            for (int i = 0; i < list_entity.size(); i++) {
                // Clearing every entry first keeps at most one row marked, whichever row was
                // marked before.
                list_entity.get(i).setSelected(false);
            }
            LanguageModel eLanguage=list_entity.get(position);
            language=eLanguage.getLanguage();
            Log.i(tag, "语言---->"+language);
            eLanguage.setSelected(true);
            // The adapter reads the selected flags from the same list objects, so it only needs a
            // redraw.
            adapter.notifyDataSetChanged();
        }

    }

}
