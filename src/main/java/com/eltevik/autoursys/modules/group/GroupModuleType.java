/*
 * Describes the group module for choosing a module type: German display name and description, the
 * phase name, no image, and GroupModule as the module class it stands for.
 */
package com.eltevik.autoursys.modules.group;

import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.modules.ModuleType;

import javafx.scene.image.Image;

import lombok.Getter;

import org.springframework.stereotype.Component;

@Component
public class GroupModuleType implements ModuleType {

    @Getter
    private final String name = "Gruppen-System";

    @Getter
    private final String description = "Jeder gegen Jeden in mehreren Gruppen";
    @Getter
    private final Image image = null;

    @Getter
    private final String phaseName = "Gruppen-Phase";

    @Getter
    private final Class<? extends Module> moduleClazz = GroupModule.class;
}
