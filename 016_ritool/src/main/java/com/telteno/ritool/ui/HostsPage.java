/*
 * Builds and drives a wizard page where the user picks target hosts, either by ticking them in
 * tables filled from Windows network browsing or by typing names into a text area. Domains are
 * listed once the page becomes current. Each selected domain not yet seen has its hosts fetched in
 * its own executor task. Results and failures are posted back to the event thread into shared
 * maps, which the domain status column, the icons and the host table all read. The ticked-host
 * list and the text area mirror each other: ticking rewrites the text, and editing the text
 * rebuilds the list. Callers read the final choice through getHostNames, and dispose stops the
 * executor and saves the tables' layout.
 */
package com.telteno.ritool.ui;

import com.telteno.common.awt.DocumentAdapter;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FAbstractAction;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.FTextArea;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.table.item.AbstractBooleanItemProperty;
import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.lang.FException;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.Converter;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.HostNameComparator;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.Resources;
import com.telteno.ritool.winapi.AccountUtils;
import com.telteno.ritool.winapi.Domain;
import com.telteno.ritool.winapi.WindowsNetwork;
import com.telteno.ritool.winapi.WindowsNetworkException;
import com.telteno.ritool.winapi.WindowsNetworkHost;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Implements the host selection UI.
 */
final class HostsPage extends WizardPageBase {
    /**
     * Column id used both to find the domain name column and to repaint a single domain's name
     * cell, where its status icon is drawn.
     */
    static final String DOMAIN_NAME_COLUMN_ID = "name";

    /**
     * Column id of the per-domain status text, repainted whenever the browsing state or the count
     * of ticked hosts changes.
     */
    private static final String DOMAIN_STATUS_COLUMN_ID = "description";

    /**
     * Key prefix under which the domain table's layout is restored when the table is created and
     * saved on dispose; the host and error tables use their own prefixes below.
     */
    private static final String DOMAIN_TABLE_PROPERTIES_PREFIX =
        "com.telteno.ritool.ui.wizard.hosts.domainTable";

    /**
     * Column id of the host table's checkbox column, whose values are read from and written to
     * selectedHosts.
     */
    private static final String HOST_SELECTED_COLUMN_ID = "isSelected";

    private static final String HOST_NAME_COLUMN_ID = "name";

    private static final String HOST_TABLE_PROPERTIES_PREFIX =
        "com.telteno.ritool.ui.wizard.hosts.hostTable";

    private static final String ERROR_COLUMN_ID = "error";

    private static final String ERROR_TABLE_PROPERTIES_PREFIX =
        "com.telteno.ritool.ui.wizard.hosts.errorTable";

    /**
     * Each find matches one host token: an unquoted run without whitespace, commas or quotes
     * (group 1), a double-quoted name (group 2) or a single-quoted name (group 3), so quoted names
     * may contain spaces. Commas and whitespace match no alternative and are skipped between
     * tokens.
     */
    private static final Pattern HOSTS_LIST_PATTERN = Pattern.compile(
            "(?:([^\\s,\"']+)|(?:\"([^\"]+)\")|(?:'([^']+)'))");

    /**
     * Placeholder put into domainsToHosts when browsing of a domain starts, so the domain counts
     * as known and is not queued again while its task runs.
     */
    private static final List<WindowsNetworkHost> NO_HOSTS =
        Collections.emptyList();

    private static final ImageIcon DOMAIN_ICON =
            Resources.createIcon("domain.png");

    private static final ImageIcon DOMAIN_NOT_BROWSED_ICON =
            Resources.createIcon("domain-not-browsed.png");

    private static final ImageIcon DOMAIN_FAILED_BROWSING_ICON =
            Resources.createIcon("domain-failed-browsing.png");

    private final WindowsNetwork windowsNetwork;

    private final ExecutorService executor;

    /**
     * Hosts found per domain. A key is present once browsing has started, and its value stays
     * NO_HOSTS until the task succeeds, or for good if it fails. Every read and write here happens
     * in code run on the event thread, since background tasks post their results through
     * invokeInEDT.
     */
    private final Map<Domain, List<WindowsNetworkHost>> domainsToHosts =
        new HashMap<Domain, List<WindowsNetworkHost>>();

    /**
     * Failure per domain whose browsing threw. A present key gives the domain the failed icon and,
     * when that domain alone is selected, shows the error table instead of the host table.
     */
    private final Map<Domain, WindowsNetworkException> domainsToErrors =
        new HashMap<Domain, WindowsNetworkException>();

    /**
     * Domains whose browsing task has been submitted and whose result has not yet been posted back
     * to the event thread.
     */
    private final Set<Domain> domainsBeingBrowsed =
        new HashSet<Domain>();

    private final Image domainBrowsingImage =
            Resources.createImage("domain-browsing.gif");

    /**
     * Two icons share one animated image so that each can have its own image observer; only
     * hostsBeingEnumeratedIcon is given the domain table as observer.
     */
    private final ImageIcon domainsBeingEnumeratedIcon =
            new ImageIcon(domainBrowsingImage);

    private final ImageIcon hostsBeingEnumeratedIcon =
        new ImageIcon(domainBrowsingImage);

    private FTextArea hostsField;

    private ItemsTable<Domain> domainTable;

    private FLabel domainsBeingEnumeratedLabel;

    /**
     * Repeating timer with a 40 ms delay that shows the enumeration label, so the label only
     * appears when listing domains takes longer than that. becameCurrentPage starts it, and it is
     * set to null once domains have been listed, after which it is not started again.
     */
    private Timer domainsBeingEnumeratedLabelTimer = new Timer(
            40, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                domainsBeingEnumeratedLabel.setVisible(true);
            }
        });

    private ItemsTable<WindowsNetworkHost> hostTable;

    private ItemsTable<WindowsNetworkException> errorTable;

    private FScrollPane hostTableScrollPane;

    private FScrollPane errorTableScrollPane;

    private FSplitPane splitPane;

    private FAbstractAction selectAllAction;

    private FAbstractAction deselectAllAction;

    private FAbstractAction selectAction;

    private FAbstractAction deselectAction;

    private FAbstractAction refreshAction;

    /**
     * Hosts currently ticked, kept in tick order. The text area is rewritten from this list, and
     * editing the text rebuilds the list.
     */
    private final List<WindowsNetworkHost> selectedHosts =
        new ArrayList<WindowsNetworkHost>();

    HostsPage(
            WindowsNetwork windowsNetwork,
            ExecutorService executor, PropertiesStore properties) {
        super(Resources.get("title"), properties);

        this.windowsNetwork = windowsNetwork;
        this.executor = executor;

        // The UI, including domainTable and the actions, has to exist before the selection
        // listener below is registered, because that listener uses both.
        addPagePanel(createPageUi());

        ListSelectionModel selectionModel =
            domainTable.getSelectionModel();

        selectionModel.setSelectionMode(
                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Each change of domain selection recomputes which hosts to show and starts browsing of
        // any selected domain not seen before.
        selectionModel.addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        selectedDomainsChanged();
                    }
                });
    }

    private FPanel createPageUi() {
        FPanel panel = new FPanel(new FGridBagLayout());

        domainTable = createDomainTable();

        hostTable = createHostTable();

        errorTable = createErrorTable();

        hostTableScrollPane = new FScrollPane(hostTable);

        errorTableScrollPane = new FScrollPane(errorTable);

        List<Action> actions = createActions();

        hostTable.setInheritsPopupMenu(true);

        hostTableScrollPane.setComponentPopupMenu(
                createContextMenu(actions));

        // Cloned because this one constraints object is passed to four add calls further down,
        // while getSharedConstraints is called again in between.
        FGridBagConstraints fillWholeParentConstraint =
            FGridBagLayout.getSharedConstraints(
                    0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, 0, 0, 0, 0).clone();

        // The host and error scroll panes share one grid cell; showHostTable makes one of them
        // visible and hides the other.
        FPanel hostOrErrorTablePanel = new FPanel(new FGridBagLayout());

        hostOrErrorTablePanel.add(hostTableScrollPane,
                fillWholeParentConstraint);

        hostOrErrorTablePanel.add(errorTableScrollPane,
                fillWholeParentConstraint);

        FScrollPane domainTableScrollPane =
            new FScrollPane(domainTable);

        domainsBeingEnumeratedLabel = new FLabel(
                Resources.get("domainsBeingEnumerated"),
                domainsBeingEnumeratedIcon, SwingConstants.CENTER);

        domainsBeingEnumeratedLabel.setVisible(false);

        FPanel domainTablePanel = new FPanel(new FGridBagLayout());

        domainTablePanel.add(domainTableScrollPane,
                fillWholeParentConstraint);

        domainTablePanel.add(domainsBeingEnumeratedLabel,
                fillWholeParentConstraint);

        // Moves the label to the front of its shared cell so it is painted over the domain table
        // while domains are being listed.
        domainTablePanel.setComponentZOrder(domainsBeingEnumeratedLabel, 0);

        splitPane = new FSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                domainTablePanel, hostOrErrorTablePanel);

        // Gives 40% of any extra width to the domain side and 60% to the host side.
        splitPane.setResizeWeight(0.4);
        splitPane.setDividerSize(6);
        splitPane.setContinuousLayout(true);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setRequestFocusEnabled(false);

        panel.add(createHelpLabel(
                "domainHostTablesHelp"),
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL,
                        0, 0, 0, 0));

        panel.add(createHelpLabel("hostsFieldHelp"),
                FGridBagLayout.getSharedConstraints(0, 3, 2, 1, 1, 0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL,
                        10, 0, 0, 0));

        panel.add(splitPane,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 1,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        5, 0, 0, 0));

        panel.add(createLinkPanel(actions),
                FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1, 0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        5, 0, 0, 0));

        // Then create the manual input components

        hostsField = new FTextArea(new FPlainDocument(false), "hostsField");
        hostsField.setLineWrap(true);
        hostsField.setWrapStyleWord(true);
        hostsField.setRows(4); 

        // Enter in the text area advances the wizard, but only when the Next step is currently
        // enabled; otherwise the key is left to the text area.
        hostsField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER &&
                        isNextEnabled()) {
                    // CR was pressed in the hosts field.
                    getWizard().next();
                }
            }
        });

        // Using the preferred size as the minimum keeps the four-row area from collapsing when the
        // page is made smaller.
        FScrollPane hostsScrollPane = new FScrollPane(hostsField) {
            // Always use the preferred size as the minimum size.
            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }
        };

        panel.add(createHelpLabel("hostsFieldHelp"),
                FGridBagLayout.getSharedConstraints(0, 3, 2, 1, 1, 0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL,
                        10, 0, 0, 0));

        panel.add(createLabel("hostsField", hostsField),
                FGridBagLayout.getSharedConstraints(0, 4, 2, 1, 1, 0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL,
                        5, 0, 0, 0));

        updateWizardWhenDocumentChanges(hostsField);

        panel.add(hostsScrollPane,
                FGridBagLayout.getSharedConstraints(0, 5, 1, 1, 1, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        5, 0, 0, 0));

        panel.add(createMark("hostsField", hostsField),
                FGridBagLayout.getSharedConstraints(1, 5, 1, 1, 0, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        5, 2, 0, 0));

        // Any edit rebuilds selectedHosts from scratch by parsing the text, one new
        // WindowsNetworkHost per token, so typed names and ticked hosts stay one list. Only the
        // checkbox column is repainted afterwards.
        hostsField.getDocument().addDocumentListener(
                new DocumentAdapter() {
                    @Override
                    protected void documentChanged(DocumentEvent event) {
                        selectedHosts.clear();
                        selectedHosts.addAll(FCollections.convert(
                                        parseHostField(),
                                        new Converter<String, WindowsNetworkHost>() {
                                            public WindowsNetworkHost convert(String name) {
                                                return new WindowsNetworkHost(name);
                                            }
                                        }));
                        hostTable.columnUpdated(HOST_SELECTED_COLUMN_ID);
                    }
                });

        return panel;
    }

    private FPanel createLinkPanel(List<Action> actions) {
        FPanel panel = new FPanel(new FGridBagLayout());

        // A grid x of -1 places each link right after the previous one in the row, with 10 pixels
        // of space on its left.
        for (Action action : actions) {
            panel.add(new Link(action),
                FGridBagLayout.getSharedConstraints(
                    -1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, 0, 10, 0, 0));
        }

        return panel;
    }

    private FPopupMenu createContextMenu(List<Action> actions) {
        FPopupMenu contextMenu = new FPopupMenu();

        for (Action action : actions) {
            contextMenu.add(new FMenuItem(action));
        }

        return contextMenu;
    }

    /**
     * Creates the five actions shared by the link row and the host table's context menu, and keeps
     * their enabled state in step with the host table's selection and contents. hostTable and
     * domainTable must already exist when this runs.
     */
    private List<Action> createActions() {
        selectAction = new FAbstractAction(
                "select", getClass()) {
                public void actionPerformed(ActionEvent e) {
                    selectHosts(hostTable.getSelectedItems(), true);
                }
            };

        deselectAction = new FAbstractAction(
                "deselect", getClass()) {
                public void actionPerformed(ActionEvent e) {
                    selectHosts(hostTable.getSelectedItems(), false);
                }
            };

        selectAllAction = new FAbstractAction(
                "selectAll", getClass()) {
                public void actionPerformed(ActionEvent e) {
                    selectHosts(hostTable.getAllItems(), true);
                }
            };

        deselectAllAction = new FAbstractAction(
                "deselectAll", getClass()) {
                public void actionPerformed(ActionEvent e) {
                    selectHosts(hostTable.getAllItems(), false);
                }
            };

        refreshAction = new FAbstractAction(
                "refresh", getClass()) {
                public void actionPerformed(ActionEvent e) {
                    // Domains whose browsing is still running are dropped from the refresh, so no
                    // second task is queued for them.
                    List<Domain> selectedDomains = domainTable.getSelectedItems();
                    selectedDomains.removeAll(domainsBeingBrowsed);

                    if (selectedDomains.size() > 0) {
                        // Forgetting cached hosts and errors makes selectedDomainsChanged treat
                        // these domains as never seen, so it queues them for browsing again.
                        domainsToErrors.keySet().removeAll(selectedDomains);
                        domainsToHosts.keySet().removeAll(selectedDomains);

                        selectedDomainsChanged();
                    }
                }
            };

        hostTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        updateActionStates();
                    }
                });

        hostTable.getModel().addTableModelListener(
                new TableModelListener() {
                    public void tableChanged(TableModelEvent e) {
                        updateActionStates();
                    }
                });

        return new ArrayList<Action>(Arrays.asList(selectAction,
                    deselectAction, selectAllAction, deselectAllAction,
                    refreshAction));
    }

    /**
     * Select and deselect need at least one highlighted row, and the all-row actions need at least
     * one row in the table. The refresh action is not handled here; selectedDomainsChanged sets
     * it.
     */
    private void updateActionStates() {
        boolean selectionNotEmpty =
            !hostTable.getSelectionModel().isSelectionEmpty();

        selectAction.setEnabled(selectionNotEmpty);
        deselectAction.setEnabled(selectionNotEmpty);

        boolean tableNotEmpty = (hostTable.getRowCount() > 0);
        selectAllAction.setEnabled(tableNotEmpty);
        deselectAllAction.setEnabled(tableNotEmpty);
    }

    /**
     * Ticking adds a host only if it is not already in the list. Clearing removes every copy,
     * because parsing text such as "a, a" can put the same host in twice. Membership follows
     * WindowsNetworkHost equality. The domain counts and checkboxes are then repainted and the
     * text is rewritten.
     */
    private void selectHosts(List<WindowsNetworkHost> hosts, boolean select) {
        for (WindowsNetworkHost host : hosts) {
            if (select) {
                if (!selectedHosts.contains(host)) {
                    selectedHosts.add(host);
                }
            } else {
                while (selectedHosts.contains(host)) {
                    selectedHosts.remove(host);
                }
            }
        }

        domainTable.columnUpdated(DOMAIN_STATUS_COLUMN_ID);

        hostTable.columnUpdated(HOST_SELECTED_COLUMN_ID);

        // Rewriting the text fires the document listener, which rebuilds selectedHosts from the
        // new text.
        updateHostsField();
    }

    private ItemsTable<Domain> createDomainTable() {
        ItemsTable<Domain> table = new ItemsTable<Domain>(Arrays.asList(new AbstractItemProperty<Domain>(
                        Resources.get("domainTable.name"),
                        DOMAIN_NAME_COLUMN_ID) {
                    // Returns the domain object itself so the rendering customizer below receives
                    // a Domain and can choose its icon.
                    public Object getValue(Domain item) {
                        return item;
                    }

                    // Sorting compares domain names with the same comparator that getHostNames
                    // uses for host names.
                    public int compareValuesFor(Domain item1, Domain item2) {
                        return HostNameComparator.getInstance().compare(
                                item1.getName(),
                                item2.getName());
                    }
                },
                new AbstractItemProperty<Domain>(
                        Resources.get("domainTable.description"),
                        DOMAIN_STATUS_COLUMN_ID) {
                    // The order of tests matters. A domain being browsed already holds NO_HOSTS in
                    // domainsToHosts, so it passes the first test and is reported by the second. A
                    // failed domain also keeps NO_HOSTS and reaches the third test. Otherwise the
                    // text receives the count of ticked hosts in that domain and its total: a
                    // domain with 5 hosts, 2 of them ticked, gives the arguments 2 and 5.
                    public Object getValue(Domain domain) {
                        if (!domainsToHosts.containsKey(domain)) {
                            return Resources.get("domainNotBrowsed");
                        } else if (domainsBeingBrowsed.contains(domain)) {
                            return Resources.get("domainBeingBrowsed");
                        } else if (domainsToErrors.containsKey(domain)) {
                            return Resources.get("domainFailedBrowsing");
                        } else {
                            List<WindowsNetworkHost> hosts = domainsToHosts.get(domain);
                            int selectedHostsCount = 0;

                            for (WindowsNetworkHost host : hosts) {
                                if (selectedHosts.contains(host)) {
                                    ++selectedHostsCount;
                                }
                            }

                            return Resources.get("domainBrowsed",
                                    selectedHostsCount, hosts.size());
                        }
                    }
                }), DOMAIN_TABLE_PROPERTIES_PREFIX);

        table.setSortingEnabled(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        table.restoreUiState(properties,
                DOMAIN_TABLE_PROPERTIES_PREFIX);

        table.setTableObjectRenderingCustomizer(
                new ItemsTable.ItemRenderingCustomizer<Domain>(
                        table.getModel()) {
                    // Only cells holding a Domain, which is the name column, get one icon.
                    public int getObjectIconCount(Object obj) {
                        return (obj instanceof Domain ? 1 : 0);
                    }

                    public Icon getObjectIcon(
                            Object obj, int i, boolean expanded) {
                        // An error wins over every other state. A refreshed domain loses its error
                        // in refreshAction and then shows the animated icon while it is browsed
                        // again.
                        if (obj instanceof Domain) {
                            Domain domain = (Domain)obj;

                            if (domainsToErrors.containsKey(domain)) {
                                return DOMAIN_FAILED_BROWSING_ICON;
                            } else if (domainsBeingBrowsed.contains(domain)) {
                                return hostsBeingEnumeratedIcon;
                            } else if (!domainsToHosts.containsKey(domain)) {
                                return DOMAIN_NOT_BROWSED_ICON;
                            } else {
                                return DOMAIN_ICON;
                            }
                        } else {
                            return null;
                        }
                    }
                });

        // Lets the domain table repaint as the animated icon changes.
        hostsBeingEnumeratedIcon.setImageObserver(table);

        return table;
    }

    private ItemsTable<WindowsNetworkHost> createHostTable() {
        ItemsTable<WindowsNetworkHost> table =
            new ItemsTable<WindowsNetworkHost>(Arrays.asList(new AbstractBooleanItemProperty<WindowsNetworkHost>(
                        "", HOST_SELECTED_COLUMN_ID) {
                    // The checkbox shows whether an equal host is in selectedHosts, so typed names
                    // that equal a browsed host appear ticked.
                    public Boolean getValue(WindowsNetworkHost item) {
                        return (selectedHosts.contains(item) ?
                            Boolean.TRUE : Boolean.FALSE);
                    }

                    public boolean isEditable(WindowsNetworkHost item) {
                        return true;
                    }

                    // A checkbox change goes through selectHosts, so the domain counts and the
                    // text area follow it.
                    public void setValue(
                            WindowsNetworkHost host, Boolean value) {
                        selectHosts(Collections.singletonList(host), value);
                    }
                },
                new AbstractItemProperty<WindowsNetworkHost>(
                        Resources.get("hostTable.name"),
                        HOST_NAME_COLUMN_ID) {
                    public String getValue(WindowsNetworkHost item) {
                        return item.getName();
                    }

                    public int compareValuesFor(
                            WindowsNetworkHost item1,
                            WindowsNetworkHost item2) {
                        return HostNameComparator.getInstance().compare(
                                item1.getName(), item2.getName());
                    }
                }), HOST_TABLE_PROPERTIES_PREFIX);

        table.setSortingEnabled(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        table.restoreUiState(properties,
                HOST_TABLE_PROPERTIES_PREFIX);

        return table;
    }

    /**
     * Writes the ticked hosts as comma-separated text; the document listener set up in
     * createPageUi performs the reverse step.
     */
    private void updateHostsField() {
        hostsField.setText(StringUtils.composeCommaSeparatedString(
                        selectedHosts, null));
    }

    /**
     * A single-column table showing the message of the one failure stored for the selected domain.
     */
    private ItemsTable<WindowsNetworkException> createErrorTable() {
        ItemsTable<WindowsNetworkException> table =
            new ItemsTable<WindowsNetworkException>(
                    Arrays.asList(
                        new AbstractItemProperty<WindowsNetworkException>(
                            Resources.get("error"), ERROR_COLUMN_ID) {
                            public String getValue(WindowsNetworkException ex) {
                                return FException.getMessage(ex, true);
                            }
                        }), ERROR_TABLE_PROPERTIES_PREFIX);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        table.restoreUiState(properties,
                ERROR_TABLE_PROPERTIES_PREFIX);

        return table;
    }

    /**
     * Each time the page becomes current, the domain list is fetched on the executor, and the
     * label timer is started first if it still exists. The table is then filled on the event
     * thread and a starting domain is selected. Keyboard focus moves to the domain table.
     */
    public void becameCurrentPage() {
        if (domainsBeingEnumeratedLabelTimer != null) {
            domainsBeingEnumeratedLabelTimer.start();
        }

        // Listing domains can block, so it runs on the executor; every UI change it makes is
        // posted back with invokeInEDT.
        executor.execute(new Runnable() {
                public void run() {
                    try {
                        final List<Domain> domains =
                            windowsNetwork.getDomains();

                        EventQueueUtilities.invokeInEDT(new Runnable() {
                                public void run() {
                                    if (domainsBeingEnumeratedLabelTimer != null) {
                                        domainsBeingEnumeratedLabelTimer.stop();
                                        // Nulling the timer after a successful listing means later
                                        // visits to this page neither restart it nor show the
                                        // label again.
                                        domainsBeingEnumeratedLabelTimer = null;
                                        domainsBeingEnumeratedLabel.setVisible(false);
                                    }

                                    domainTable.fill(domains);

                                    // Selecting a row fires the domain selection listener, which
                                    // starts browsing that domain. The current account's domain is
                                    // preferred; otherwise the first item of the model is used,
                                    // and an empty list selects nothing.
                                    Domain currentDomain =
                                        AccountUtils.getCurrentDomain();

                                    if (currentDomain != null) {
                                        domainTable.setSelectedItem(currentDomain);
                                    } else if (domains.size() > 0) {
                                        domainTable.setSelectedItem(
                                                domainTable.getModel().getItem(0));
                                    }
                                }
                            });
                    } catch (final WindowsNetworkException ex) {
                        EventQueueUtilities.invokeInEDT(new Runnable() {
                                public void run() {
                                    // On failure the timer is stopped and the label hidden, but
                                    // the timer is kept, so a later visit starts it again.
                                    if (domainsBeingEnumeratedLabelTimer != null) {
                                        domainsBeingEnumeratedLabelTimer.stop();
                                        domainsBeingEnumeratedLabel.setVisible(false);
                                    }

                                    getWizard().getOptionPane().showErrorMessage(
                                            FException.getMessage(ex, true));
                                }
                            });
                    }
                }
            });

        // Posted to the event queue so the focus request runs after the current event has
        // finished.
        EventQueue.invokeLater(new Runnable() {
                public void run() {
                    domainTable.requestFocusInWindow();
                }
            });
    }

    /**
     * Returns each typed or ticked name once, lower-cased and sorted by host name, as a list the
     * caller cannot modify. For example, "Srv1, srv1 'SRV2'" yields the two entries srv1 and srv2.
     */
    List<String> getHostNames() {
        Set<String> uniqueHosts = FCollections.convert(
                parseHostField(), StringUtils.TO_LOWER_CASE_CONVERTER,
                new HashSet<String>());

        List<String> hostList = new ArrayList<String>(uniqueHosts);
        Collections.sort(hostList, HostNameComparator.getInstance());

        return Collections.unmodifiableList(hostList);
    }

    /**
     * Splits the text area into host names. For example, srv1, "my host" 'x' gives srv1, my host
     * and x. A lone quote, as in "abc, matches no alternative, so it is skipped and abc is then
     * matched as an unquoted token.
     */
    private List<String> parseHostField() {
        List<String> names = new ArrayList<String>();
        Matcher matcher = HOSTS_LIST_PATTERN.matcher(hostsField.getText());

        while (matcher.find()) {
            String host = matcher.group(1);

            // Only the alternative that matched sets its group, so exactly one of the three groups
            // is non-null for each match.
            if (host == null) {
                host = matcher.group(2);
            }

            if (host == null) {
                host = matcher.group(3);
            }

            names.add(host);
        }

        return names;
    }

    /**
     * Decides what the right-hand pane shows for the current domain selection and queues browsing
     * for domains never seen before. It is called on selection changes, on refresh, and whenever a
     * selected domain's browsing result arrives.
     */
    private void selectedDomainsChanged() {
        List<Domain> selectedDomains = domainTable.getSelectedItems();

        // Only a single selected domain that failed switches to the error table. With several
        // domains selected, a failed one just contributes its empty list.
        if (selectedDomains.size() == 1 &&
                domainsToErrors.containsKey(selectedDomains.get(0))) {
            errorTable.fill(Arrays.asList(domainsToErrors.get(selectedDomains.get(0))));
            showHostTable(false);
        } else {
            // A set merges hosts that appear under more than one selected domain, so each appears
            // once in the table.
            Set<WindowsNetworkHost> hosts = new HashSet<WindowsNetworkHost>();
            List<Domain> notBrowsedDomains = new ArrayList<Domain>();

            for (Domain domain : selectedDomains) {
                List<WindowsNetworkHost> domainHosts = domainsToHosts.get(domain);

                // Browsed, in-progress and failed domains all hold a list, so only domains with no
                // entry at all are passed on for browsing.
                if (domainHosts != null) {
                    hosts.addAll(domainHosts);
                } else {
                    notBrowsedDomains.add(domain);
                }
            }

            hostTable.fill(hosts);
            showHostTable(true);
            browseDomains(notBrowsedDomains);
        }

        // Refresh is disabled when every selected domain is still being browsed, and also when
        // nothing is selected, since containsAll on an empty list is true.
        refreshAction.setEnabled(!domainsBeingBrowsed.containsAll(selectedDomains));
    }

    /**
     * Must run on the event thread. It changes the caller's list, dropping domains already in
     * progress, and submits one executor task per remaining domain, so several domains are browsed
     * in parallel.
     */
    private void browseDomains(final List<Domain> domains) {
        domains.removeAll(domainsBeingBrowsed);

        for (final Domain domain : domains) {
            // Marking the domain before submitting its task means a selection change that arrives
            // before the task finishes finds a list and does not queue the domain a second time.
            domainsToHosts.put(domain, NO_HOSTS);
            domainsBeingBrowsed.add(domain);

            executor.execute(new Runnable() {
                    public void run() {
                        browseHosts(domain);
                    }
                });
        }
    }

    /**
     * Runs on an executor thread. The blocking host lookup happens here, and its hosts or its
     * failure are handed to the event thread, which updates the shared maps and clears the
     * in-progress mark.
     */
    private void browseHosts(final Domain domain) {
        try {
            final List<WindowsNetworkHost> hosts =
                domain.getHosts();

            EventQueueUtilities.invokeInEDT(new Runnable() {
                    public void run() {
                        domainsToHosts.put(domain, hosts);
                        domainWasBrowsed(domain);

                        // The pane is only rebuilt when the domain is still selected; otherwise
                        // the result just waits in the map for a later selection.
                        if (domainTable.isItemSelected(domain)) {
                            selectedDomainsChanged();
                        }
                    }
                });
        } catch (final WindowsNetworkException ex) {
            EventQueueUtilities.invokeInEDT(new Runnable() {
                    public void run() {
                        domainsToErrors.put(domain, ex);
                        domainWasBrowsed(domain);

                        if (domainTable.isItemSelected(domain)) {
                            selectedDomainsChanged();
                        }
                    }
                });
        }
    }

    /**
     * Clears the in-progress mark, then repaints this domain's icon cell and status cell, so the
     * table reflects the new state.
     */
    private void domainWasBrowsed(Domain domain) {
        domainsBeingBrowsed.remove(domain);
        domainTable.cellUpdated(domain, DOMAIN_NAME_COLUMN_ID);
        domainTable.cellUpdated(domain, DOMAIN_STATUS_COLUMN_ID);
    }

    /**
     * Swaps which of the two stacked tables is visible and re-lays out the split pane so the
     * change shows at once.
     */
    private void showHostTable(boolean hostTableVisible) {
        hostTableScrollPane.setVisible(hostTableVisible);
        errorTableScrollPane.setVisible(!hostTableVisible);

        splitPane.validate();

        // Column auto-resize is switched on only when no saved widths exist and the user has not
        // resized since the restore, so a saved or user-chosen layout is never overridden. Index 1
        // is the host name column; the error table's only column is index 0.
        if (hostTable.noWidthsToRestore(properties,
                        HOST_TABLE_PROPERTIES_PREFIX) &&
                !hostTable.columnWidthsChangedAfterRestore()) {
            hostTable.setColumnAutoResize(1, true);
            hostTable.resetColumnWidthsChangedAfterRestore();
        }

        if (errorTable.noWidthsToRestore(properties,
                        ERROR_TABLE_PROPERTIES_PREFIX) &&
                !errorTable.columnWidthsChangedAfterRestore()) {
            errorTable.setColumnAutoResize(0, true);
            errorTable.resetColumnWidthsChangedAfterRestore();
        }
    }

    /**
     * Shutting down the executor stops it from accepting new browsing tasks. The shared animated
     * image is flushed, and the three tables' layouts are stored under their prefixes.
     */
    @Override
    public void dispose() {
        executor.shutdown();
        domainBrowsingImage.flush();
        saveUiState();
    }

    private void saveUiState() {
        domainTable.saveUiState(properties,
                DOMAIN_TABLE_PROPERTIES_PREFIX);

        hostTable.saveUiState(properties,
                HOST_TABLE_PROPERTIES_PREFIX);

        errorTable.saveUiState(properties,
                ERROR_TABLE_PROPERTIES_PREFIX);
    }
}
