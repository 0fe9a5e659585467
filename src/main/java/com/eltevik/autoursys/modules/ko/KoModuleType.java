/*
 * Registers the knockout module type as a Spring component, exposing its display name,
 * description, phase name and matching module class through Lombok-generated getters.
 */
package com.eltevik.autoursys.modules.ko;

import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.modules.ModuleType;

import javafx.scene.image.Image;

import lombok.Getter;

import org.springframework.stereotype.Component;

@Component
public class KoModuleType implements ModuleType {

    @Getter
    private final String name = "KO-System";

    @Getter
    private final String description = "Gespielt wird in Runden wobei jede Runde der verlierer ausscheidet";

    /**
     * Because this final field is set to null, getImage always returns null for this type.
     */
    @Getter
    private final Image image = null;

    @Getter
    private final String phaseName = "KO-Phase";

    @Getter
    private final Class<? extends Module> moduleClazz = KoModule.class;
}
