package com.evdator.joom.gui;

import com.jgoodies.binding.PresentationModel;
import com.evdator.joom.model.ChatModel;

/**
 * PresentationModel for binding GUI controls to Chat information.
 * 
 * 
 */
public class ChatPresentationModel extends PresentationModel {

	/**
	 * Names passed to getModel must match ChatModel bean properties.
	 */
	public ChatPresentationModel(ChatModel bean) {
		super(bean);
	}

}
