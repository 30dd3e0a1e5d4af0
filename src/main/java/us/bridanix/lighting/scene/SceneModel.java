/*
 * Wraps a scene for serialization: its id, payload, user list, refresh token and target path, each
 * under a fixed JSON key. The no-argument constructor fills a blank scene with a new default
 * ScenePayload and the current refresh token. copy duplicates only the payload deeply. Equality
 * and hashing span all five fields.
 */
package us.bridanix.lighting.scene;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

import us.bridanix.lighting.util.EliotTokenHelper;

public final class SceneModel {
   @SerializedName("id")
   private final String id;
   @SerializedName("payload")
   private ScenePayload payload;
   @SerializedName("users")
   private final List<String> users;
   @SerializedName("rToken")
   private final String rToken;
   @SerializedName("targetPath")
   private final String targetPath;

   /**
    * Uses the empty string when EliotTokenHelper returns no refresh token, since the main
    * constructor rejects a null rToken; targetPath defaults to the literal deviceIds.
    */
   public SceneModel() {
      this("", new ScenePayload(), CollectionsKt.emptyList(), Objects.toString(EliotTokenHelper.getRefreshToken(), ""), "deviceIds");
   }

   /**
    * The id may be null, while payload, users, rToken and targetPath must be non-null or
    * construction fails.
    */
   public SceneModel(String id, ScenePayload payload, List<String> users, String rToken, String targetPath) {
      Intrinsics.checkNotNullParameter(payload, "payload");
      Intrinsics.checkNotNullParameter(users, "users");
      Intrinsics.checkNotNullParameter(rToken, "rToken");
      Intrinsics.checkNotNullParameter(targetPath, "targetPath");
      this.id = id;
      this.payload = payload;
      this.users = users;
      this.rToken = rToken;
      this.targetPath = targetPath;
   }

   /**
    * Returns a new SceneModel with a copied payload, which sorts its scene devices and copies each
    * one; id, token and path are immutable strings, and the users list is the same list object.
    */
   public final SceneModel copy() {
      return new SceneModel(this.id, this.payload.copy(), this.users, this.rToken, this.targetPath);
   }

   public final String getId() {
      return this.id;
   }

   public final ScenePayload getPayload() {
      return this.payload;
   }

   public boolean equals(Object other) {
      boolean result;
      if (this != other) {
         matched: {
            if (other instanceof SceneModel) {
               SceneModel model = (SceneModel)other;
               if (Intrinsics.areEqual(this.id, model.id) && Intrinsics.areEqual(this.payload, model.payload) && Intrinsics.areEqual(this.users, model.users) && Intrinsics.areEqual(this.rToken, model.rToken) && Intrinsics.areEqual(this.targetPath, model.targetPath)) {
                  break matched;
               }
            }

            result = false;
            return result;
         }
      }

      result = true;
      return result;
   }

   /**
    * Hashes the five fields in equals' order with multiplier 31; the id, the only one allowed to
    * be null at construction, counts as 0 when null.
    */
   public int hashCode() {
      String text = this.id;
      int result;
      if (text != null) {
         result = text.hashCode();
      } else {
         result = 0;
      }

      result *= 31;
      ScenePayload currentPayload = this.payload;
      int fieldHash;
      if (currentPayload != null) {
         fieldHash = currentPayload.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      List<String> currentUsers = this.users;
      if (currentUsers != null) {
         fieldHash = currentUsers.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      text = this.rToken;
      if (text != null) {
         fieldHash = text.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      text = this.targetPath;
      if (text != null) {
         fieldHash = text.hashCode();
      } else {
         fieldHash = 0;
      }

      return result + fieldHash;
   }

   public String toString() {
      return "SceneModel(id=" + this.id + ", payload=" + this.payload + ", users=" + this.users + ", rToken=" + this.rToken + ", targetPath=" + this.targetPath + ")";
   }
}
