/*
 * Shows a book's navigation lists (contents, tables, images, figures) as an expandable tree and
 * sends taps on entries to the shared ReaderViewModel. Injection in onAttach supplies the view
 * model factory. onActivityCreated then fetches the activity-scoped ReaderViewModel, fills the
 * spinner with the lists the book has and shows the contents tree. Picking another list in the
 * spinner rebuilds the tree for it. A node tap passes the selected list type and the node's
 * NavigationElement to navigateFromToC. Without an injected factory, neither spinner nor tree is
 * filled.
 */
package com.lorvilin.books.app.android.ui.reader;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.ui.custom.SpinnerDropDownAdapter;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.Enumerations.NavigationTableType;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;

import javax.inject.Inject;

import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationTable;

/**
 * Table of Contents Tree
 */
public class TocFragment extends Fragment implements TreeNode.TreeNodeClickListener {

    /**
     * These view fields are filled by ButterKnife from the tab_toc layout in onCreateView.
     */
    ViewGroup treeToc;
    TextView emptyMessage;
    Spinner spinner;
    ReaderViewModel readerViewModel;

    /**
     * Stays null when no book component exists at attach time.
     */
    @Inject
    ReaderViewModelFactory viewModelFactory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View tocView = inflater.inflate(R.layout.tab_toc, container, false);

        ButterKnife.bind(this, tocView);
        // Hidden until populateSpinner finds more than one list.
        spinner.setVisibility(View.GONE);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Per-listener flag. The first selection event, fired once the spinner has its
            // adapter, is ignored so the contents tree set up in onActivityCreated is not rebuilt.
            boolean triggerSpinner = false;
            @Override
            public void onItemSelected(AdapterView<?> parent, View viewClicked,
                                       int clickPosition, long id) {
                if(triggerSpinner) {
                    // Position 0 gets the contents message and later positions get the generic
                    // none-found message, then the chosen list's tree replaces the current one.
                    emptyMessage.setText(clickPosition==0 ? R.string.Book_NoTableOfContentsMessage : R.string.Common_NoItemsFound);
                    showNavigationTable(getSelectedTocSpinnerId());
                } else {
                    // skip the first call which will happen on startup
                    triggerSpinner=true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });




        return tocView;
    }

    @Override
    public void onAttach(Context context) {
        // Injects only when both the user data component and its book component exist; otherwise
        // viewModelFactory stays null and onActivityCreated stops early.
        if(ReaderApp.getInstance().getUserDataComponent() != null && ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent() != null) {
            ReaderApp.getInstance().getUserDataComponent().bookManager().getBookComponent().inject(this);
        }
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Without a factory the view model cannot be fetched, so the spinner and tree stay empty.
        if (viewModelFactory == null) return;

        // Scoped to the activity, so this fragment shares its activity's ReaderViewModel.
        readerViewModel = ViewModelProviders.of(getActivity(), viewModelFactory).get(ReaderViewModel.class);

        populateSpinner();
        // Null asks setNavigationTreeView to build the contents tree.
        setNavigationTreeView(null);
    }

    /**
     * A table counts only when it exists and has a source href. Entries keep the order contents,
     * tables, images, figures, and each title sits at the same index as its NavigationTableType
     * value. For a book with only contents and images, the spinner gets two titles with the TOC
     * and IMAGES values and becomes visible.
     */
    private void populateSpinner() {

        String [] spinnerArray = null;

        ArrayList<String> listTitles = new ArrayList();
        ArrayList<Integer> listValues = new ArrayList();         // value we will pass

        // show spinner only if we have multiple items
        NavigationTable navigationTree;

        // table of contents
        navigationTree = this.readerViewModel.getBookWrapper().getNavigationTree(NavigationTableType.TOC);
        if(navigationTree != null && navigationTree.getSourceHref() != null) {
            listTitles.add(getString(R.string.Book_TableOfContentsLong));
            listValues.add(NavigationTableType.TOC.getVal());
        }

        // list of tables
        navigationTree = this.readerViewModel.getBookWrapper().getNavigationTree(NavigationTableType.TABLES);
        if(navigationTree != null && navigationTree.getSourceHref() != null) {
            listTitles.add(getString(R.string.Book_ListOfTablesLong));
            listValues.add(NavigationTableType.TABLES.getVal());
        }

        // list of images
        navigationTree = this.readerViewModel.getBookWrapper().getNavigationTree(NavigationTableType.IMAGES);
        if(navigationTree != null && navigationTree.getSourceHref() != null) {
            listTitles.add(getString(R.string.Book_ListOfImagesLong));
            listValues.add(NavigationTableType.IMAGES.getVal());
        }

        // list of figures
        navigationTree = this.readerViewModel.getBookWrapper().getNavigationTree(NavigationTableType.FIGURES);
        if(navigationTree != null && navigationTree.getSourceHref() != null) {
            listTitles.add(getString(R.string.Book_ListOfFiguresLong));
            listValues.add(NavigationTableType.FIGURES.getVal());
        }


        spinnerArray = listTitles.toArray(new String[listTitles.size()]);
        Integer [] spinnerValues = listValues.toArray(new Integer[listValues.size()]);

        // One list or none needs no picker, so the spinner stays hidden.
        if (spinnerArray.length > 1) {
            spinner.setVisibility(View.VISIBLE);
        }

        SpinnerDropDownAdapter adapter =
                new SpinnerDropDownAdapter(getActivity(), spinnerArray, spinnerValues);

        spinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the navigation table type selected in the spinner, or TOC if nothing is selected.
     */
    private int getSelectedTocSpinnerId() {
        int result = NavigationTableType.TOC.getVal();

        // The selected item id is read as a NavigationTableType value, so the adapter is expected
        // to report the spinnerValues entries as item ids.
        if(spinner.getSelectedItemId() != AdapterView.INVALID_ROW_ID) {
            result = (int) spinner.getSelectedItemId();
        }
        return result;
    }

    private void showNavigationTable(int ntIndex) {
        TreeNode tree = null;

        // fromInt maps the spinner value back to a table type.
        NavigationTable navigationTree = this.readerViewModel.getBookWrapper().getNavigationTree(NavigationTableType.fromInt(ntIndex));
        tree = buildNavTableTree(getActivity(), navigationTree, TreeNode.root());
        setNavigationTreeView(tree);
    }

    /**
     * Works depth first. Each child element becomes a node carrying its trimmed title and the
     * element itself, gets its own TocTreeItemHolder, and is filled with its own children before
     * being attached. The node tree therefore mirrors the element tree, and parentNode is returned
     * with its children added.
     */
    private TreeNode buildNavTableTree(FragmentActivity activity, NavigationElement parentElement, TreeNode parentNode) {
        // A list the book lacks (such as its contents) gives an empty tree, which shows the empty message.
        if (parentElement == null) return parentNode;
        for(NavigationElement childElement : parentElement.getChildren()) {
            TocTreeItemHolder.IconTreeItem tocItem = new TocTreeItemHolder.IconTreeItem(CommonUtilities.trimSpaces(childElement.getTitle()), childElement);
            TreeNode newNode = new TreeNode(tocItem);
            newNode.setViewHolder(new TocTreeItemHolder(activity));
            parentNode.addChild(buildNavTableTree(activity, childElement, newNode));
        }
        return parentNode;
    }


    public void setNavigationTreeView(TreeNode tree) {
        // Null stands for the contents table.
        if(tree == null) {
            NavigationTable navigationTree = this.readerViewModel.getBookWrapper().getNavigationTree(NavigationTableType.TOC);
            tree = buildNavTableTree(getActivity(), navigationTree, TreeNode.root());
        }

        // A tree with no entries shows the empty message instead of the tree view.
        if(tree.size()==0) {
            emptyMessage.setVisibility(View.VISIBLE);
            treeToc.setVisibility(View.GONE);
            return;
        }

        AndroidTreeView tView = new AndroidTreeView(getActivity(), tree);
        tView.setDefaultAnimation(false);
        tView.setUse2dScroll(false);
        // Auto toggle is off so a row tap only navigates; expanding and collapsing are left to the
        // arrow in TocTreeItemHolder.
        tView.setUseAutoToggle(false);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        tView.setDefaultNodeClickListener(this);
        // Matches the holder set on each node in buildNavTableTree.
        tView.setDefaultViewHolder(TocTreeItemHolder.class);
        emptyMessage.setVisibility(View.GONE);
        treeToc.setVisibility(View.VISIBLE);
        // Old tree views are removed before the new one is added, so switching lists replaces the
        // tree instead of stacking trees.
        treeToc.removeAllViews();
        treeToc.addView(tView.getView());
    }



    @Override
    public void onClick(TreeNode node, Object value) {
        // Every node built by buildNavTableTree carries an IconTreeItem, so the cast holds for
        // them.
        TocTreeItemHolder.IconTreeItem treeItem = (TocTreeItemHolder.IconTreeItem)value;


        // The list type is read from the spinner at tap time and paired with the NavigationElement
        // stored on the node.
        readerViewModel.navigateFromToC(getSelectedTocSpinnerId(), treeItem.navigationValue);



    }




}
