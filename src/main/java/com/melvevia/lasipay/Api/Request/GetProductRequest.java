package com.melvevia.lasipay.Api.Request;

import java.util.ArrayList;

public class GetProductRequest extends BasicRequest {
  int categoryID;
  int subCategoryID1;
  int subCategoryID2;
  String searchText;
  ArrayList<String> filters;

  public GetProductRequest(int categoryID, int subCategoryID1, int subCategoryID2, String searchText, ArrayList<String> filters) {
    this.categoryID = categoryID;
    this.subCategoryID1 = subCategoryID1;
    this.subCategoryID2 = subCategoryID2;
    this.searchText = searchText;
    this.filters = filters;
  }
}
