/*
 * Describes the Swiss-system module type by its display name, description, phase name and no
 * image, and links it to `SwitzModule`, the class `SwitzModuleService.isForClass` accepts.
 */
package com.eltevik.autoursys.modules.switz;

import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.modules.ModuleType;

import javafx.scene.image.Image;

import org.springframework.stereotype.Component;

@Component
public class SwitzModuleType implements ModuleType {

	private final String name = "Schweizer-System";
	@Override
	public String getName() {
		return name;
	}

	private final String description = "Gespielt wird in X runden bei dem jeder Spieler gegen m\u00f6glichst einen Spieler mit einer gleichen Anzahl an siegen antritt";
	@Override
	public String getDescription() {
		return description;
	}
	
	/**
	 * No image is supplied, so `getImage` returns null.
	 */
	private final Image image = null;
	@Override
	public Image getImage() {
		return image;
	}

	private final String phaseName = "Schweizer-Phase";
	@Override
	public String getPhaseName() {
		return phaseName;
	}

	private final Class<? extends Module>  moduleClazz = SwitzModule.class;
	@Override
	public Class<? extends Module> getModuleClazz() {
		return moduleClazz;
	}
	
}
