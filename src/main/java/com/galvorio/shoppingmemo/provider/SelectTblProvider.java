/*
 * Binds the base provider to the selecttbl entry of Contract; setTableName, called from onCreate,
 * copies that entry's authority, table name, codes and MIME prefixes.
 */
package com.galvorio.shoppingmemo.provider;

public class SelectTblProvider extends BaseTblProvider {

	public SelectTblProvider(){
		super();
	}
	@Override
	protected void setTableName() {
		mProviderName = getClass().getSimpleName();
		mAuthority = Contract.selecttbl.authority;
		mTableName = Contract.selecttbl.tableName;
		mAllCode = Contract.selecttbl.allCode;
		mByIdCode = Contract.selecttbl.byIdCode;
		mimeTypeForMany = Contract.selecttbl.mimeTypeForMany;
		mimeTypeForOne = Contract.selecttbl.mimeTypeForOne;
	}

}
