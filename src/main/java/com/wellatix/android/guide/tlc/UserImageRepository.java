package com.wellatix.android.guide.tlc;

import android.content.Context;

import com.wellatix.android.guide.ImpressionOverviewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The user's own comments, one per travel item, in the content user_images, where reffile and refid
 * name the item (see {@link TravelContentRepository#readCommentsItem}). The pictures of a comment
 * are the items of its slideshow, the content user_images_&lt;source file&gt;_&lt;code&gt;.
 */
public class UserImageRepository {

	private static final String USER_IMAGES = "user_images";

	/**
	 * Adds the picture pImage (its image, position and phone, and its text as headline) to the
	 * user's comment on pTravelItem. The first picture makes the comment: pTravelItem's headline and
	 * category, the picture's text as description, today's date, and the code
	 * &lt;source file&gt;_&lt;code&gt;, under which its pictures are published.
	 * 
	 * @return the comment as stored
	 */
	public static TravelItem addImage(Context pContext, TravelItem pTravelItem, TravelItem pImage) throws Exception {
		String aSlideshow = USER_IMAGES + "_" + pTravelItem.getSourceFile() + "_" + pTravelItem.getCode();
		TravelContent aImages = new TravelContent();
		aImages.setTravelItems(ImpressionOverviewActivity.createImages(pContext, pContext.getResources(), aSlideshow,
				pContext.getPackageName()));
		aImages.getTravelItems().add(pImage);
		TravelContentRepository.writeContent(pContext, aSlideshow + ".tlc", aImages);

		if (TravelContentRepository.readCommentsItem(pContext, pTravelItem) == null) {
			TravelItem aComment = new TravelItem();
			aComment.setCode(pTravelItem.getSourceFile() + "_" + pTravelItem.getCode());
			aComment.setRefFile(pTravelItem.getSourceFile());
			aComment.setRefId(pTravelItem.getCode());
			aComment.setHeadline(pTravelItem.getHeadline());
			aComment.setCat(pTravelItem.getCat());
			aComment.setDescription(pImage.getHeadline());
			aComment.setImage(pImage.getImage());
			aComment.setEventdate(new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
			aComment.setSlideshow(aSlideshow);
			TravelContent aComments = TravelContentRepository.readContent(pContext, USER_IMAGES);
			aComments.getTravelItems().add(aComment);
			TravelContentRepository.writeContent(pContext, USER_IMAGES, aComments);
		}
		return TravelContentRepository.readCommentsItem(pContext, pTravelItem);
	}
}
