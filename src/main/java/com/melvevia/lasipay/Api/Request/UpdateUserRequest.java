/*
 * Wraps an EditUser under the key "editUser", so the profile fields are sent as a nested JSON
 * object.
 */
package com.melvevia.lasipay.Api.Request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateUserRequest {
  @Expose
  @SerializedName("editUser")
  private EditUser editUser;

  public UpdateUserRequest(EditUser editUser) {
    this.editUser = editUser;
  }
}
