/*
 * Runs a client-only camera sequence from one payload. start precomputes the ball's flight path,
 * the key times and a list of camera keys into static state. cameraAt and drawOverlay then read
 * that state every frame, timing everything by ticks elapsed since start, so both assume start has
 * run. tick ends the sequence once elapsed time passes the computed length or the world or player
 * is gone. stop only clears the active flag, and the next start overwrites the rest.
 */
package com.eltanor.artillery.client;

import com.eltanor.artillery.network.CinematicPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side artillery cinematic. Plays a timed camera script built from a {@link CinematicPayload}: wide shots of the battery, the hero,
 * a track along the gun line, the shot following the ball's ballistic path, the impact, then a fade back to the player's own view,
 * with letterbox bars and captions drawn over it.
 */
public final class CinematicCamera {

	/**
	 * Start ticks of the hero close-up and the gun-line track; the hero caption window is timed
	 * from them too.
	 */
	private static final int T_HERO = 90;
	private static final int T_TRACK = 119;

	private static boolean active;
	private static long startTick;
	private static CinematicPayload data;
	private static List<Shot> shots;
	private static List<Vec3> path;
	private static int fireTick;
	private static int impactTick;
	private static int returnTick;
	private static int length;
	/**
	 * Fixed impact viewpoint: 18 blocks back along the horizontal shot direction from the crater,
	 * 7 to the side and 8 up.
	 */
	private static Vec3 impactCamPos;
	private static Vec3 impactLook;
	/** Camera key. Null pos/look use the player's real view; a cut key is jumped to instead of blended into. */
	private record Shot(float t, Vec3 pos, Vec3 look, boolean cut) { }

	private CinematicCamera() { }

	public static void start(CinematicPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		// Without a world or player there is no game time or eye position to anchor the script, so
		// the payload is ignored.
		if (minecraft.level == null || minecraft.player == null) {
			return;
		}
		data = payload;
		// Horizontal unit vector from village toward battery; subtracting it moves a camera to the
		// village side of the guns.
		Vec3 outward = payload.battery().subtract(payload.village()).multiply(1, 0, 1).normalize();
		Vec3 line = payload.lineDir().normalize();
		Vec3 up = new Vec3(0, 1, 0);
		Vec3 cannon = payload.battery().add(0, 1, 0);
		// Row half-length is floored at 6 blocks so the wide shots keep some spread for a short
		// row.
		double rowHalf = Math.max(6.0, payload.rowHalf());
		Vec3 hero = payload.hero();
		Vec3 heroEyes = hero.add(0, 1.75, 0);
		Vec3 heroGun = payload.heroGun();
		Vec3 realEyes = minecraft.player.getEyePosition();
		// Flattened direction from the player's eyes to the cannon, used to place the opening key
		// above and behind the player.
		Vec3 realLook = cannon.subtract(realEyes).multiply(1, 0, 1).normalize();

		// Integrate the ball's flight tick by tick from the muzzle velocity and gravity.
		path = new ArrayList<>();
		Vec3 ball = payload.muzzle();
		Vec3 vel = payload.velocity();
		path.add(ball);
		// Position is stepped before velocity, so gravity first acts on the second step; two extra
		// steps past flightTicks let the follow shot look ahead after impact, e.g. flightTicks 40
		// gives 43 points.
		for (int i = 0; i < payload.flightTicks() + 2; i++) {
			ball = ball.add(vel);
			vel = new Vec3(vel.x, vel.y - payload.gravity(), vel.z);
			path.add(ball);
		}
		fireTick = payload.fireTick();
		impactTick = fireTick + payload.flightTicks();
		// The impact shot gets 42 ticks, and length adds 14 more, which is where the fade window
		// in drawOverlay ends.
		returnTick = impactTick + 42;
		length = returnTick + 14;
		// The crater is taken as the path point at flightTicks, which is the tick the impact phase
		// is timed to.
		Vec3 crater = path.get(Math.min(path.size() - 1, payload.flightTicks()));
		Vec3 downrange = crater.subtract(payload.muzzle()).multiply(1, 0, 1).normalize();
		// Horizontal perpendicular to downrange, a 90 degree turn used for the impact camera's
		// side offset.
		Vec3 cross = new Vec3(-downrange.z, 0, downrange.x);
		impactCamPos = crater.subtract(downrange.scale(18)).add(cross.scale(7)).add(0, 8, 0);
		impactLook = crater.add(0, 1, 0);

		shots = new ArrayList<>();
		shots.add(new Shot(0, null, null, false)); // start from the real camera
		shots.add(new Shot(30, realEyes.add(up.scale(9)).subtract(realLook.scale(3)), cannon.add(up.scale(4)), false));
		// Wide shots of the battery.
		shots.add(new Shot(72, cannon.subtract(outward.scale(32)).add(up.scale(17)).add(line.scale(rowHalf + 10)), cannon, false));
		shots.add(new Shot(89, cannon.subtract(outward.scale(22)).add(up.scale(8)).subtract(line.scale(rowHalf * 0.6)), cannon, false));
		// This key is one tick after the previous one, and its cut flag makes the change to the
		// close-up a hard switch.
		shots.add(new Shot(T_HERO, hero.subtract(outward.scale(3.2)).add(line.scale(1.3)).add(up.scale(1.9)), heroEyes, true));
		shots.add(new Shot(118, hero.subtract(outward.scale(2.6)).add(line.scale(1.7)).add(up.scale(1.75)), heroEyes, false));
		// Track the line: one slow slide along the row.
		shots.add(new Shot(T_TRACK,
			cannon.add(line.scale(rowHalf + 7)).subtract(outward.scale(2.5)).add(up.scale(1.3)),
			cannon.subtract(line.scale(rowHalf * 0.5)).subtract(outward.scale(6)).add(up.scale(0.2)), true));
		// Kept at least two ticks after T_TRACK so this key stays after the track start even when
		// fireTick is early.
		shots.add(new Shot(Math.max(T_TRACK + 2, fireTick - 9),
			cannon.add(line.scale(rowHalf * 0.35)).subtract(outward.scale(2.5)).add(up.scale(1.3)),
			cannon.subtract(line.scale(rowHalf + 4)).subtract(outward.scale(6)).add(up.scale(0.2)), false));
		// Close on the hero's gun, looking downrange.
		Vec3 barrelGaze = heroGun.add(downrange.scale(40)).add(up.scale(4));
		// barrelGaze sits 40 blocks downrange and 4 up from the hero's gun; both final keys share
		// it, so the camera slides without turning.
		shots.add(new Shot(fireTick - 8, heroGun.add(outward.scale(4.2)).add(line.scale(1.6)).add(up.scale(2.3)), barrelGaze, true));
		shots.add(new Shot(fireTick + 3, heroGun.add(outward.scale(4.8)).add(line.scale(1.7)).add(up.scale(2.5)), barrelGaze, false));

		// Timing origin for every later phase; all key times are ticks relative to it.
		startTick = minecraft.level.getGameTime();
		active = true;
	}

	public static boolean isActive() {
		return active;
	}

	public static void tick(Minecraft minecraft) {
		if (!active) {
			return;
		}
		// Ends once elapsed time exceeds length, or when the world or player is gone, since
		// cameraAt reads both.
		if (minecraft.level == null || minecraft.player == null || minecraft.level.getGameTime() - startTick > length) {
			stop(minecraft);
		}
	}

	public static void stop(Minecraft minecraft) {
		active = false;
	}

	private static float now(float partialTick) {
		// Whole elapsed ticks plus the partial tick give a smooth frame time; e.g. 50 ticks in
		// with partialTick 0.25 gives 50.25.
		return (Minecraft.getInstance().level.getGameTime() - startTick) + partialTick;
	}

	private static Vec3 pathAt(double t) {
		// Times outside the path hold at an end, and fractional times blend neighbouring ticks;
		// e.g. 3.4 gives 40% of the way from point 3 to point 4.
		double clamped = Mth.clamp(t, 0, path.size() - 1);
		int index = (int) Math.floor(clamped);
		int next = Math.min(path.size() - 1, index + 1);
		return path.get(index).lerp(path.get(next), clamped - index);
	}

	private static double smooth(double t) {
		// Smoothstep: 0 and 1 at the ends with zero slope there, and 0.5 at 0.5.
		return t * t * (3 - 2 * t);
	}

	private static Vec3 shake(Vec3 position, float now, float from, float fade, double amount) {
		if (now <= from || now >= from + fade) {
			return position;
		}
		// Strength falls linearly from amount to zero across fade ticks after from; each axis gets
		// a random offset of up to half the strength either way.
		double strength = (from + fade - now) / fade * amount;
		return position.add((Math.random() - 0.5) * strength, (Math.random() - 0.5) * strength, (Math.random() - 0.5) * strength);
	}

	/** @return camera {pos, yaw, pitch} */
	public static Object[] cameraAt(float partialTick) {
		LocalPlayer player = Minecraft.getInstance().player;
		float now = now(partialTick);
		Vec3 realPos = player.getEyePosition(partialTick);
		Vec3 realLook = realPos.add(player.getViewVector(partialTick).scale(10));
		Vec3 pos;
		Vec3 look;
		// Phases are checked latest first and the first match wins; six ticks after returnTick the
		// player's own view is used, while the black fade is at full strength.
		if (now >= returnTick + 6) {
			pos = realPos;
			look = realLook;
		} else if (now >= impactTick - 6) {
			// Impact: a slow push toward the impact point with a short shake.
			double t = smooth(Mth.clamp((now - (impactTick - 6)) / 48.0, 0, 1));
			Vec3 eased = impactCamPos.lerp(impactLook, 0.18 * t);
			pos = shake(eased, now, impactTick, 10, 0.35);
			look = impactLook;
		} else if (now >= fireTick + 3) {
			// Follow phase starts three ticks after firing, where the last gun key sits; t indexes
			// the path because point 0 is the muzzle at fireTick.
			double t = now - fireTick;
			// Follow the ball from slightly behind and to the side, looking ahead along the path.
			Vec3 ball = pathAt(t);
			Vec3 ballBack = pathAt(Math.max(0, t - 4.5));
			Vec3 heading = ball.subtract(ballBack);
			// The side vector falls back to zero when the ball has barely moved, so a zero heading
			// is never normalized.
			Vec3 side = heading.lengthSqr() > 1e-6 ? new Vec3(-heading.z, 0, heading.x).normalize() : Vec3.ZERO;
			pos = ballBack.add(0, 1.6, 0).add(side.scale(1.2));
			look = pathAt(t + 2.0);
		} else {
			// Finds the last key at or before now, stopping at the second-to-last so b always
			// exists.
			int i = 0;
			while (i < shots.size() - 2 && now >= shots.get(i + 1).t) {
				i++;
			}
			Shot a = shots.get(i);
			Shot b = shots.get(i + 1);
			// Past the final key, a becomes b, so the camera holds on it.
			if (now >= b.t) {
				a = b;
			}
			Vec3 scriptA = a.pos != null ? a.pos : realPos;
			Vec3 scriptALook = a.look != null ? a.look : realLook;
			Vec3 scriptB = b.pos != null ? b.pos : realPos;
			Vec3 scriptBLook = b.look != null ? b.look : realLook;
			// Fraction through the gap between keys, with the gap floored at one tick; e.g. keys
			// at 72 and 89 at now 80.5 give 0.5.
			double t = a == b ? 1 : Mth.clamp((now - a.t) / Math.max(1, b.t - a.t), 0, 1);
			if (b.cut && a != b) {
				// Hold the current key until the cut.
				t = 0;
			}
			double eased = smooth(t);
			// A sine arc lifts the camera by up to 12% of the move distance, capped at 25 blocks;
			// e.g. a 100 block move rises 12 blocks at the midpoint and none at either end.
			pos = scriptA.lerp(scriptB, eased).add(0, Math.sin(eased * Math.PI) * Math.min(25, scriptA.distanceTo(scriptB) * 0.12), 0);
			look = scriptALook.lerp(scriptBLook, eased);
			// This branch only runs until fireTick+3, so only the first three ticks of the
			// ten-tick shake land here.
			pos = shake(pos, now, fireTick, 10, 0.30);
		}
		Vec3 frameView = look.subtract(pos).normalize();
		// Matches Minecraft's angles: yaw 0 faces +Z and 90 faces -X, and positive pitch looks
		// down.
		float yaw = (float) Math.toDegrees(Math.atan2(-frameView.x, frameView.z));
		float pitch = (float) -Math.toDegrees(Math.asin(Mth.clamp(frameView.y, -1, 1)));
		// Untyped array: index 0 is the Vec3 position, 1 and 2 are Float yaw and pitch.
		return new Object[]{pos, yaw, pitch};
	}

	private static int argb(float alpha, int rgb) {
		// Alpha is scaled to 0-255 and clamped into the top byte; rgb keeps only its low 24 bits.
		return (Mth.clamp((int) (alpha * 255), 0, 255) << 24) | (rgb & 0xFFFFFF);
	}

	/**
	 * Trapezoid envelope: rises 0 to 1 from inStart to inEnd, holds at 1, falls from outStart to
	 * outEnd, and is 0 outside; e.g. window(20, 16, 28, 64, 78) gives 4/12, about 0.33.
	 */
	private static float window(float t, float inStart, float inEnd, float outStart, float outEnd) {
		if (t < inStart || t > outEnd) {
			return 0;
		}
		if (t < inEnd) {
			return (t - inStart) / Math.max(1, inEnd - inStart);
		}
		if (t > outStart) {
			return 1 - (t - outStart) / Math.max(1, outEnd - outStart);
		}
		return 1;
	}

	private static void scaledCentered(GuiGraphicsExtractor graphics, Font font, Component text, int cx, int y, float scale, int color) {
		graphics.pose().pushMatrix();
		// Translating before scaling makes the text scale about its top center; the minus
		// half-width x offset centers it.
		graphics.pose().translate(cx, y);
		graphics.pose().scale(scale, scale);
		graphics.text(font, text, -font.width(text) / 2, 0, color, true);
		graphics.pose().popMatrix();
	}

	public static void drawOverlay(GuiGraphicsExtractor graphics, float partialTick) {
		if (!active || data == null) {
			return;
		}
		Font font = Minecraft.getInstance().font;
		float now = now(partialTick);
		int w = graphics.guiWidth();
		int h = graphics.guiHeight();

		// Letterbox bars.
		float barTarget = window(now, 0, 14, length - 10, length);
		// Bars grow to 11.5% of screen height over the first 14 ticks and shrink during the last
		// 10.
		int bar = (int) (h * 0.115f * smooth(Math.min(barTarget, 1)));
		if (bar > 0) {
			graphics.fill(0, 0, w, bar, 0xFF000000);
			graphics.fill(0, h - bar, w, h, 0xFF000000);
		}

		int accent = data.finnish() ? 0xDCE8FF : 0xE8C060;
		float titleAlpha = window(now, 16, 28, 64, 78);
		if (titleAlpha > 0.02F) {
			MutableComponent title = Component.translatable(
				data.finnish() ? "cinematic.pillager-artillery.title.finnish" : "cinematic.pillager-artillery.title.napoleonic");
			MutableComponent sub = Component.translatable(
				data.finnish() ? "cinematic.pillager-artillery.subtitle.finnish" : "cinematic.pillager-artillery.subtitle.napoleonic");
			// Title with an accent rule underneath and the subtitle below.
			int titleY = (int) (h * 0.66f);
			scaledCentered(graphics, font, title, w / 2, titleY, 2.0f, argb(titleAlpha, accent));
			// Rule half-width is 1.2 times the unscaled title width, times alpha, so it grows as
			// the title fades in and reaches a little past the 2x title.
			int rule = (int) (font.width(title) * 1.2f * titleAlpha);
			graphics.fill(w / 2 - rule, titleY + 22, w / 2 + rule, titleY + 23, argb(titleAlpha * 0.8f, accent));
			scaledCentered(graphics, font, sub, w / 2, titleY + 28, 1.0f, argb(titleAlpha, 0xE0E0E0));
		}

		// The hero caption fades in from T_HERO+3 to +9 and is gone one tick before the track
		// shot.
		float cap = window(now, T_HERO + 3, T_HERO + 9, T_HERO + 23, T_TRACK - 1);
		if (cap > 0.02F) {
			MutableComponent name = Component.translatable(
				data.finnish() ? "cinematic.pillager-artillery.hero.finnish" : "cinematic.pillager-artillery.hero.napoleonic");
			MutableComponent role = Component.translatable(
				data.finnish() ? "cinematic.pillager-artillery.order.finnish" : "cinematic.pillager-artillery.order.napoleonic");
			int cx = (int) (w * 0.07f);
			// Anchored above the bottom bar, so it moves with the bar height.
			int by = h - bar - 34;
			graphics.fill(cx - 4, by - 3, cx - 2, by + 22, argb(cap, accent));
			graphics.text(font, name, cx + 2, by, argb(cap, 0xFFFFFF), true);
			graphics.text(font, role, cx + 2, by + 12, argb(cap, accent), true);
		}

		// Fire caption around the moment of the shot.
		float fireAlpha = window(now, fireTick - 6, fireTick - 3, fireTick + 4, fireTick + 10);
		// The scale is 3 at full alpha and rises toward 3.6 as alpha drops, so the caption swells
		// during its fades.
		if (fireAlpha > 0.02F) {
			scaledCentered(graphics, font,
				Component.translatable(
					data.finnish() ? "cinematic.pillager-artillery.fire.finnish" : "cinematic.pillager-artillery.fire.napoleonic"),
				w / 2, (int) (h * 0.42f), 3.0f + (1 - fireAlpha) * 0.6f, argb(fireAlpha, 0xFFFFFF));
		}

		// Full black from returnTick+5 to +7, covering the switch to the player's view at
		// returnTick+6.
		float fade = window(now, returnTick - 1, returnTick + 5, returnTick + 7, returnTick + 14);
		if (fade > 0.01F) {
			// Fade through black while the camera returns to the player.
			graphics.fill(0, 0, w, h, argb(fade, 0x000000));
		}
	}
}
