/*
 * Carries one offline file row into the download loop: its name, URL and id. It also holds type 0
 * with itemId for an item file, or type 1 with listId for a list file; the other parent id stays
 * null. DownloadRecordStore uses the type to choose which table to update.
 */
package me.welretor.cache.offlinefile;

import java.io.Serializable;

import me.welretor.model.ItemFile;
import me.welretor.model.ListFile;

/**
 * DataHolder
 */
class FileDto implements Serializable {
  String  name;
  String  url;
  int     type;
  String  itemId;
  String  id;
  String  listId;

  FileDto(ItemFile file) {
    name = file.getName();
    url = file.getUrl();
    type = 0;
    itemId = file.getItemId();
    id = file.getId();
  }

  FileDto(ListFile file) {
    name = file.getName();
    url = file.getUrl();
    type = 1;
    listId = file.getListId();
    id = file.getId();
  }

  @Override
  public String toString() {
    return "FileDTO{" +
        "name='" + name + '\'' +
        ", url='" + url + '\'' +
        ", type=" + type +
        ", itemId='" + itemId + '\'' +
        ", listId='" + listId + '\'' +
        ", id='" + id + '\'' +
        '}';
  }
}
