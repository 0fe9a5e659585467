package com.eltevik.autoursys.modules;

import javafx.scene.image.Image;

/**
 * Describes a type of {@link Module}.
 */
public interface ModuleType {
	
	/**
	 * May return null, in which case the tile shows no text.
	 */
	public String getDescription();

	public Image getImage();

	public Class<? extends Module> getModuleClazz();

	public String getName();
	
	public String getPhaseName();
}
