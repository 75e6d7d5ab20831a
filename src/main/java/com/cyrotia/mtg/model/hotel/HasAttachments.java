/*
 * Lets a type take attachments, each given by a folder, image id, attachment id and a list of
 * tags.
 */
package com.cyrotia.mtg.model.hotel;

import java.util.List;

public interface HasAttachments {
	
	void addAttachment(String folder, String imageId, String attachmentId, List<String> tagsList);
}
