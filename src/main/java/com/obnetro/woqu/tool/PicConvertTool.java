/*
 * Copies a list of TuTuPic objects into new TuTuMyPic objects, field by field, and keeps their
 * order. An empty list gives an empty list.
 */
package com.obnetro.woqu.tool;

import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.entity.TuTuPic;

import java.util.ArrayList;
import java.util.List;

public class PicConvertTool {
	

	public static List<TuTuMyPic> convertToMyPic(List<TuTuPic> listTutuPics){
		List<TuTuMyPic> listMyPics = new  ArrayList<TuTuMyPic>();
		for(TuTuPic tuPic:listTutuPics){
			TuTuMyPic tutuMyPic = new TuTuMyPic();
			
			tutuMyPic.setCmt_num(tuPic.getCmt_num());
			// Exptime and uid are held as strings in TuTuMyPic, so String.valueOf converts them
			// here.
			tutuMyPic.setExptime(String.valueOf(tuPic.getExptime()));
			tutuMyPic.setPic_id(tuPic.getPic_id());
			tutuMyPic.setPic_url(tuPic.getPic_url());
			tutuMyPic.setPropIdNumMap(tuPic.getPropIdNumMap());
			tutuMyPic.setRank(tuPic.getRank());
			tutuMyPic.setScore(tuPic.getScore());
			tutuMyPic.setTime_remain(tuPic.getTime_remain());
			
			tutuMyPic.setDescription(tuPic.getDescription());
			// Each copy gets an empty topic, because nothing from TuTuPic is mapped into it.
			tutuMyPic.setTopic("");//TODO 已上传的图片的topic
			tutuMyPic.setUid(String.valueOf(tuPic.getUid()));
			
			listMyPics.add(tutuMyPic);
		}
		return listMyPics;
	}
}
