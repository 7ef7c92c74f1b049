/*
 * Binds the base provider to the itemtbl entry of Contract by copying its authority, table name,
 * codes and MIME prefixes when onCreate calls setTableName.
 */
package com.galvorio.shoppingmemo.provider;

public class ItemTblProvider extends BaseTblProvider {
	public ItemTblProvider(){
		super();
	}
	@Override
	protected void setTableName() {
		mProviderName = getClass().getSimpleName();
		mAuthority = Contract.itemtbl.authority;
		mTableName = Contract.itemtbl.tableName;
		mAllCode = Contract.itemtbl.allCode;
		mByIdCode = Contract.itemtbl.byIdCode;
		mimeTypeForMany = Contract.itemtbl.mimeTypeForMany;
		mimeTypeForOne = Contract.itemtbl.mimeTypeForOne;
	}

}
