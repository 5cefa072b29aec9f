// Stand-in for GeckoLib's GeoEntityRenderer: resolves the model files and, per frame, runs the controllers and the bone pass.
package com.geckolib.renderer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animation.AnimationController.Clip;
import com.geckolib.model.DefaultedEntityGeoModel;
import com.geckolib.renderer.base.BoneSnapshot;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public class GeoEntityRenderer<T extends Entity & GeoEntity, R extends EntityRenderState> extends EntityRenderer<T, R> {
    /** One frame: resource paths, controller name -> animation playing (or null), drawn bone -> {rotX, rotY}. */
    public record Frame(String model, String animations, String texture, Map<String, String> controllers, Map<String, float[]> bones) {}

    private final DefaultedEntityGeoModel<? super T> model;
    private final Map<String, Clip> clips = new LinkedHashMap<>();
    private String[] bones;

    public GeoEntityRenderer(EntityRendererProvider.Context context, DefaultedEntityGeoModel<? super T> model) {
        super(context);
        this.model = model;
    }

    public void captureDefaultRenderState(T animatable, Void relatedObject, R renderState, float partialTick) {}
    public void adjustModelBonesForRender(RenderPassInfo<R> renderPassInfo, BoneSnapshots boneSnapshots) {}

    @SuppressWarnings("unchecked")
    public Frame renderFrame(T entity, float partialTick) {
        // Loading happens on the first frame. The texture is only checked to be on the classpath
        // and is never decoded as an image.
        if (bones == null) load();
        Map<String, String> playing = entity.getAnimatableInstanceCache().getManager().process(name -> {
            if (!clips.containsKey(name)) throw new IllegalStateException("GeckoLib: no animation '" + name + "' in " + model.animationsPath());
            return clips.get(name);
        });
        R state = (R) new EntityRenderState();
        captureDefaultRenderState(entity, null, state, partialTick);
        Map<String, BoneSnapshot> snapshots = new LinkedHashMap<>();
        for (String bone : bones) snapshots.put(bone, new BoneSnapshot());
        adjustModelBonesForRender(new RenderPassInfo<>(state), new BoneSnapshots(snapshots));
        Map<String, float[]> drawn = new LinkedHashMap<>();
        snapshots.forEach((name, s) -> { if (!s.isRenderSkipped()) drawn.put(name, new float[] {s.getRotX(), s.getRotY()}); });
        return new Frame(model.modelPath(), model.animationsPath(), model.texturePath(), playing, drawn);
    }

    private void load() {
        read(model.texturePath(), false);
        read(model.animationsPath(), true).getAsJsonObject().getAsJsonObject("animations").entrySet().forEach(e -> {
            var a = e.getValue().getAsJsonObject();
            // A missing animation_length gives 0 here, whereas GeckoLib works the length out from
            // the keyframes. Only the JSON boolean true makes a clip loop here, while GeckoLib
            // also reads the string hold_on_last_frame as a loop type.
            clips.put(e.getKey(), new Clip(a.has("animation_length") ? a.get("animation_length").getAsDouble() : 0, "true".equals(String.valueOf(a.get("loop")))));
        });
        var geo = read(model.modelPath(), true).getAsJsonObject().getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones");
        bones = new String[geo.size()];
        for (int i = 0; i < bones.length; i++) bones[i] = geo.get(i).getAsJsonObject().get("name").getAsString();
    }

    private static JsonElement read(String path, boolean json) {
        var in = GeoEntityRenderer.class.getClassLoader().getResourceAsStream(path);
        if (in == null) throw new IllegalStateException("GeckoLib: resource missing from the classpath: " + path);
        try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return json ? JsonParser.parseReader(reader) : null;
        } catch (Exception e) {
            throw new IllegalStateException("GeckoLib: cannot read " + path + ": " + e, e);
        }
    }
}
