/*
 * Feeds an expandable list where each group row is an account from the AccountManager and each
 * child row is one of that account's organizations. Every callback reads the manager's account
 * list afresh and indexes it by position, so a redraw shows the manager's current contents. A new
 * row is inflated and gets a holder as its tag, and a recycled row gets its holder back from that
 * tag. Only connected accounts have child rows, and the selected organization of the selected
 * account is highlighted.
 */
package io.valvadex.app.views.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.valvadex.app.R;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.models.LoginResultData;
import io.valvadex.app.utils.AccountManager;

/**
 * Renders the account and organization list
 */
public class AccountListAdapter extends BaseExpandableListAdapter {
	private AccountManager accountManager;
	/**
	 * Must be an Activity, because rows are inflated through its layout inflater.
	 */
	private Context context;

	public AccountListAdapter(AccountManager accountManager, Context context) {
		this.accountManager = accountManager;
		this.context = context;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return accountManager.getAllAccountData().get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return accountManager.getAllAccountData().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds() returns false, so an id does not follow an
		// account when the list changes.
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final AccountData accountData = accountManager.getAllAccountData().get(groupPosition);

		ViewGroupHolder viewGroupHolder;
		if (convertView != null) {
			viewGroupHolder = (ViewGroupHolder) convertView.getTag();
		} else {
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.layout_account_item, parent, false);
			viewGroupHolder = new ViewGroupHolder(convertView);
			convertView.setTag(viewGroupHolder);
		}
		viewGroupHolder.textViewEmail.setText(accountData.getEmail());
		// The logout button and the login view carry their account as a tag so the shared click
		// handlers can tell which account to log out or in.
		viewGroupHolder.btnLogout.setTag(accountData);
		viewGroupHolder.textViewLogin.setTag(accountData);

		// For example, a Disconnected account shows the login view and hides the progress bar, a
		// Connecting one does the reverse, and a Connected one hides both.
		viewGroupHolder.textViewLogin.setVisibility((accountData.getStatus() == AccountData.Status.Disconnected) ? View.VISIBLE : View.GONE);
		viewGroupHolder.progressBar.setVisibility((accountData.getStatus() == AccountData.Status.Connecting) ? View.VISIBLE : View.GONE);

		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		AccountData accountData = accountManager.getAllAccountData().get(groupPosition);
		if(accountData.getOrganizationList()!=null) {
			return accountData.getOrganizationList().get(childPosition);
		} else {
			return null;
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		AccountData accountData = accountManager.getAllAccountData().get(groupPosition);
		// A disconnected account that still holds an organization list reports zero children, so
		// its group expands to nothing.
		if(accountData.getStatus() == AccountData.Status.Connected && accountData.getOrganizationList()!=null) {
			return accountData.getOrganizationList().size();
		} else {
			return 0;
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		AccountData accountData = accountManager.getAllAccountData().get(groupPosition);
		// The list asks only for children counted by getChildrenCount, so the organization list is
		// non-null here.
		final LoginResultData.Organization organization = accountData.getOrganizationList().get(childPosition);

		ViewChildHolder viewChildHolder;
		if(convertView != null) {
			viewChildHolder = (ViewChildHolder) convertView.getTag();
		} else {
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.layout_organization_item, parent, false);
			viewChildHolder = new ViewChildHolder(convertView);
			convertView.setTag(viewChildHolder);
		}
		viewChildHolder.textViewOrg.setText(organization.getName());

		// == compares identity: the check shows only when this AccountData object is the one the
		// manager has selected and its selected instance number matches this organization's.
		if(accountManager.getSelectedAccountData() == accountData && accountData.getSelectedOrgInstanceNumber().equals(organization.getInstance_number())) {
			viewChildHolder.textViewOrg.setTextColor(Color.parseColor("#FF42a5f5"));
			viewChildHolder.imageViewCheck.setVisibility(View.VISIBLE);
		} else {
			viewChildHolder.textViewOrg.setTextColor(Color.parseColor("#FFbdbdbd"));
			// INVISIBLE rather than GONE keeps the check mark's space, so names line up in
			// selected and unselected rows.
			viewChildHolder.imageViewCheck.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		AccountData accountData = accountManager.getAllAccountData().get(groupPosition);
		// Children of an account that is not connected cannot be selected.
		return accountData.getStatus() == AccountData.Status.Connected;
	}

	/**
	 * Caches a group row's views, and the generated binding class fills these fields.
	 */
	static class ViewGroupHolder {
		@BindView(R.id.textViewEmail) TextView textViewEmail;
		@BindView(R.id.buttonLogOut) ImageButton btnLogout;
		@BindView(R.id.textViewLogin) View textViewLogin;
		@BindView(R.id.progressBar) View progressBar;

		public ViewGroupHolder(View rootView) {
			ButterKnife.bind(this, rootView);
		}
	}

	static class ViewChildHolder {
		@BindView(R.id.textViewOrg) TextView textViewOrg;
		@BindView(R.id.imageViewCheck) ImageView imageViewCheck;

		public ViewChildHolder(View rootView) {
			ButterKnife.bind(this, rootView);
		}
	}
}
