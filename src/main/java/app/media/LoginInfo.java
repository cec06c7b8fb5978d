/*
 * Holds an access token, a refresh token and user JSON as a value: equality compares all three
 * fields, and hashCode combines them.
 */
package app.media;

import kotlin.jvm.internal.Intrinsics;

public final class LoginInfo {
   public final String accessToken;
   public final String refreshToken;
   public final String userInfoJson;

   public LoginInfo(String accessToken, String refreshToken, String userInfoJson) {
      this.accessToken = accessToken;
      this.refreshToken = refreshToken;
      this.userInfoJson = userInfoJson;
   }

   @Override
   public final String toString() {
      return "LoginInfo(accessToken=" + this.accessToken + ", refreshToken=" + this.refreshToken + ", userInfoJson=" + this.userInfoJson + ")";
   }

   @Override
   public final int hashCode() {
      // Combines the fields with multiplier 31, so equal objects hash alike. Every field is
      // dereferenced here, so a null field throws, although equals accepts nulls through areEqual.
      int hash = this.accessToken.hashCode() * 31 + this.refreshToken.hashCode();
      hash = hash * 31 + this.userInfoJson.hashCode();
      return hash;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof LoginInfo)) {
         return false;
      } else {
         LoginInfo info = (LoginInfo) other;
         if (!Intrinsics.areEqual(this.accessToken, info.accessToken)) {
            return false;
         } else if (!Intrinsics.areEqual(this.refreshToken, info.refreshToken)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.userInfoJson, info.userInfoJson);
         }
      }
   }
}
