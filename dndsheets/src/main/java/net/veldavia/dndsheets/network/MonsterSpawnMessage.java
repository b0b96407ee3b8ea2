package net.veldavia.dndsheets.network;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.CombatFx;
import net.veldavia.dndsheets.ContentNames;
import net.veldavia.dndsheets.MonsterRegistry;
import net.veldavia.dndsheets.onboarding.Onboarding;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server (DM only): "spawn this monster at my feet". Spawns the
 * monster at the DM's position, marks onboarding, and reports the numbers
 * back so the mapping is never invisible.
 */
public class MonsterSpawnMessage {
  String monsterId;

  public MonsterSpawnMessage(String monsterId) {
    this.monsterId = monsterId;
  }

  public MonsterSpawnMessage(FriendlyByteBuf buf) {
    this.monsterId = buf.m_130277_();
  }

  public static void buffer(MonsterSpawnMessage message, FriendlyByteBuf buf) {
    buf.m_130070_(message.monsterId);
  }

  public static void handler(MonsterSpawnMessage message, Supplier<NetworkEvent.Context> ctx) {
    // The returned entity is not used here.
    NetworkUtil.handleOnServerAsDm(ctx.get(), dm -> spawnForDm(dm, message.monsterId));
  }

  /**
   * @return the spawned entity, or null (the reason is already chatted).
   */
  @Nullable
  public static Entity spawnForDm(ServerPlayer dm, String monsterId) {
    // An unknown id is reported to the DM in chat rather than ignored.
    MonsterRegistry.MonsterStatBlock block = MonsterRegistry.get(monsterId);
    if (block == null) {
      dm.m_213846_(Component.m_237110_(
          "chat.dndsheets.monster.no_such", monsterId));
      return null;
    }
    Vec3 pos = dm.m_20182_();
    // The spawn point is the DM's own position.
    Entity entity = MonsterRegistry.spawnAt(dm.m_284548_(),
        pos.f_82479_, pos.f_82480_, pos.f_82481_, monsterId);
    // A null result is reported with the block's base entity id, since that id is what could not
    // be created.
    if (entity == null) {
      dm.m_213846_(Component.m_237110_(
          "chat.dndsheets.monster.no_base_entity", block.baseEntityId(), monsterId));
      return null;
    }
    // Effects, the onboarding mark and the AC/HP report happen only once an entity exists.
    CombatFx.monsterSpawn(entity);
    Onboarding.mark(dm, "monster_spawned");
    dm.m_213846_(Component.m_237110_("chat.dndsheets.monster.spawned",
            ContentNames.of(block.name()), block.ac(), block.maxHp()));
    return entity;
  }
}
