/*
 * Shows one picture's detail in DeseOneFragment, taking the picture from the serialized "tutupic"
 * extra. The extra is kept as a TuTuMyPic and also converted to a TuTuPic, and both live in public
 * static fields that outlive this instance. onResume and onPause report sessions to MobclickAgent.
 */
package com.obnetro.woqu;

import android.os.Bundle;
import android.widget.ImageView;

import com.obnetro.woqu.base.BaseActivity;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.entity.TuTuPic;
import com.obnetro.woqu.fragment.DeseOneFragment;
import com.umeng.analytics.MobclickAgent;

public class DeseOneActivity extends BaseActivity {
	public static TuTuMyPic tuMyPic;
	public static TuTuPic tuPic;
	String strPhotoUrl;
	ImageView iv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hall);
		showTitle("详情");
		
		DeseOneFragment deseOneFragment = new DeseOneFragment();
		// commitAllowingStateLoss schedules the transaction instead of running it at once, so
		// getTUTUpic below still runs before the fragment is attached.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.hall_frame, deseOneFragment).commitAllowingStateLoss();
		getTUTUpic();
	}
	private void getTUTUpic() {
		tuMyPic = (TuTuMyPic) getIntent().getSerializableExtra("tutupic");	
		// With no extra, tuMyPic becomes null while tuPic keeps whatever an earlier instance
		// stored.
		if (tuMyPic!=null) {
			tuPic = tuTuMyPic2tuTuPic(tuMyPic);	
		}
		}
	/**
	 * Same field mapping as in DeseForRankActivity, except that defeat is copied from the source
	 * instead of set to 0 and period is not copied.
	 */
	public TuTuPic tuTuMyPic2tuTuPic(TuTuMyPic tuTuMyPic) {
		TuTuPic tuTuPic = new TuTuPic();
		tuTuPic.setCmt_num(tuTuMyPic.getCmt_num());
		tuTuPic.setExptime(tuTuPic.getExptime());
		tuTuPic.setPic_id(tuTuMyPic.getPic_id());
		tuTuPic.setPic_url(tuTuMyPic.getPic_url());
		tuTuPic.setPropIdNumMap(tuTuMyPic.getPropIdNumMap());
		tuTuPic.setRank(tuTuMyPic.getRank());
		tuTuPic.setScore(tuTuMyPic.getScore());
		tuTuPic.setTime_remain(tuTuMyPic.getTime_remain());
		tuTuPic.setCtime(tuTuMyPic.getCtime());
		try {
			if (tuTuMyPic.getUid()!=null&&!tuTuMyPic.getUid().equals("")) {
				tuTuPic.setUid(Integer.parseInt(tuTuMyPic.getUid()));
				tuTuPic.setMy_score(Integer.parseInt(tuTuMyPic.getMy_score()));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		tuTuPic.setDefeat(tuTuMyPic.getDefeat());
		tuTuPic.setDescription(tuTuMyPic.getDescription());
		tuTuPic.setIsexpired(tuTuMyPic.getIsexpired());
		tuTuPic.setScored(tuTuMyPic.getScored());
		tuTuPic.setBits(0);
		tuTuPic.setLocation(tuTuMyPic.getLocation());
		return tuTuPic;
	}
	  /**
     * @desc:使用友盟进行统计
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * @desc:使用友盟进行统计
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
