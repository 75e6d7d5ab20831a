package com.cyrotia.audioguide.vtm;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

/**
 * Stand-in for vtm-gdx-poi3d's shared model instance (not served by the registry): an instance
 * of the model with its own transform.
 */
public class SharedModel extends ModelInstance {
    public SharedModel(Model model) {
        super(model);
    }
}
