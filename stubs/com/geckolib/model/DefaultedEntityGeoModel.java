// Stand-in for GeckoLib's DefaultedEntityGeoModel: texture, model and animation paths from one id, with alt model/animations.
package com.geckolib.model;

import net.minecraft.resources.Identifier;

public class DefaultedEntityGeoModel<T> {
    private final Identifier id;
    private Identifier model, animations;
    /**
     * Unlike GeckoLib, whose resource methods return Identifiers, this stub turns ids into
     * classpath path strings: for id ns:x the texture path is assets/ns/textures/entity/x.png.
     */
    public DefaultedEntityGeoModel(Identifier assetSubpath) { id = model = animations = assetSubpath; }
    public DefaultedEntityGeoModel<T> withAltModel(Identifier altModel) { model = altModel; return this; }
    public DefaultedEntityGeoModel<T> withAltAnimations(Identifier altAnimations) { animations = altAnimations; return this; }
    public String texturePath() { return path(id, "textures/entity/", ".png"); }
    public String modelPath() { return path(model, "geckolib/models/entity/", ".geo.json"); }
    public String animationsPath() { return path(animations, "geckolib/animations/entity/", ".animation.json"); }
    private static String path(Identifier id, String dir, String ext) { return "assets/" + id.namespace() + "/" + dir + id.path() + ext; }
}
