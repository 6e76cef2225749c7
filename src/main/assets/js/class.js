/**
 * class.js: a JS class for each model the client builds (ModelFactory), the page (Emp.Page), Emp.Form
 * and Emp.Ajax. Each Java method name listed for a class becomes a method of the same name that
 * calls the Java model through empBridge.fireModelMethod: before the model is rendered a setXxx
 * stores content.xxx and a getXxx reads it. Each event listed becomes setOnXxx(fn), registering
 * the handler for '<modelId>onXxx'.
 */
(function() {
	function mix(a, b) {
		for ( var k in b) {
			a[k] = b[k];
		}
		return a;
	}

	/** Properties that a setter of another name stands for. */
	var props = {
		setPressBackgroundImage : 'backgroundImagePress'
	};

	function method(name) {
		var prop = props[name] || name.charAt(3).toLowerCase() + name.substring(4);
		if (/^set[A-Z]/.test(name)) {
			return function(v) {
				if (this.rendered) {
					return this.fire(name, v);
				}
				this.content[prop] = v;
			};
		}
		if (/^get[A-Z]/.test(name)) {
			return function(v) {
				return this.rendered ? this.fire(name, v) : this.content[prop];
			};
		}
		return function(v) {
			return this.fire(name, v);
		};
	}

	function eventSetter(event) {
		return function(fn) {
			return this.on(event, fn);
		};
	}

	/** Defines Emp[name] as a subclass of Base for the Java model class named model. */
	function def(name, Base, model, type, methods, events, overrides) {
		var C = Emp.extend(Base, mix({
			model : model,
			type : type
		}, overrides));
		var list = methods ? methods.split(' ') : [];
		for ( var i = 0; i < list.length; i++) {
			C.prototype[list[i]] = method(list[i]);
		}
		list = events ? events.split(' ') : [];
		for (i = 0; i < list.length; i++) {
			C.prototype['set' + list[i].charAt(0).toUpperCase() + list[i].substring(1)] = eventSetter(list[i]);
		}
		return Emp[name] = C;
	}

	/** Java containers (BaseContainerUIModel): add(json | {position, childJson}), remove(id), removeAll(). */
	var container = {
		add : function(child, position) {
			if (position == null) {
				this.children.push(child);
			} else {
				this.children.splice(position, 0, child);
			}
			if (this.rendered) {
				this.fire('add', position == null ? child : {
					position : position,
					childJson : child
				});
			}
			return this;
		},
		remove : function(child) {
			for ( var i = 0; i < this.children.length; i++) {
				if (this.children[i] === child) {
					this.children.splice(i, 1);
				}
			}
			if (this.rendered) {
				this.fire('remove', child instanceof Emp.Component ? child.modelId : child);
			}
		},
		removeAll : function() {
			this.children = [];
			if (this.rendered) {
				this.fire('removeAll');
			}
		}
	};

	var pull = 'onLoadMore onScrollDown onScrollUp onScrollDownRelease onScrollUpRelease onEndScrollDown '
			+ 'onEndScrollUp onStartScrollDown onStartScrollUp';

	// every UI widget (BaseWidgetModel)
	def('Widget', Emp.Component, null, null, 'setAnimal setBackgroundColor setBackgroundImage setBorderColor '
			+ 'setBorderWidth setCornerRadius setDisplay setFocuseBackgroundImage setHeight setLeft setMarginBottom '
			+ 'setMarginLeft setMarginRight setMarginTop setMinHeight setMinWidth setNormalBackgroundImage setOpacity '
			+ 'setPaddingBottom setPaddingLeft setPaddingRight setPaddingTop setPressBackgroundImage setTag setTop '
			+ 'setValue setVisibility setWeight setWidth getValue getBackgroundColor getHeight getWidth getLeft getTop '
			+ 'getOpacity getVisibility getTag getMarginBottom getMarginLeft getMarginRight getMarginTop '
			+ 'getPaddingBottom getPaddingLeft getPaddingRight getPaddingTop clearAnimation scrollByY scrollToY '
			+ 'processAttrAdapter', 'onClick onClickHold onPressDown onPressUp onSwipe onSwipeLeft onSwipeRight '
			+ 'onSwipeUp onSwipeDown onAnimationStart onAnimationRepeat onAnimationEnd');

	def('Panel', Emp.Widget, 'NativePanel', 'baseui', 'setScrollBarStyle setLayout setHAlign setVAlign setOffSetX '
			+ 'moveTo moveToX moveToY scrollTo scrollToX scrollToY', 'afterRender onOpenRightDiv onCloseRightDiv '
			+ 'onScrollYEnd', container);
	def('Label', Emp.Widget, 'NativeLabel', 'baseui', 'setFontFamily setMaxWidth setColor setFontBold setDisabled '
			+ 'setFontWeight setReadonly setFontSize setSingleLine setLineSpace setText');
	def('Button', Emp.Label, 'NativeButton', 'baseui');
	def('Image', Emp.Widget, 'NativeImage', 'baseui', 'setScalable');
	def('InputText', Emp.Label, 'NativeInputText', 'baseui', 'selectAll setEmptyText setEmptyTextColor '
			+ 'setInputType setLength setReturnType', 'onKeyDown onKeybordOpened onKeybordClosed onFocus onBlur onChange');
	def('EncryptInputText', Emp.InputText, 'NativeEncryptInputText', 'baseui');
	def('Spinner', Emp.Widget, 'NativeSpinner', 'baseui', 'addItem removeItem setItems setReadonly', 'onChange');
	def('Date', Emp.Label, 'NativeDate', 'baseui', '', 'onChange');
	def('RadioGroup', Emp.Widget, 'NativeRadioGroup', 'baseui', 'addItem removeItem setLayout setItems', 'onChange');
	def('CheckBox', Emp.Widget, 'NativeCheckBox', 'baseui', 'addItem removeItem setLayout setItems', 'onChange');
	def('TabHost', Emp.Widget, 'NativeTabHost', 'mydefined', 'getSelectTabId setSelectTabId');
	def('WebView', Emp.Widget, 'NativeWebView', 'baseui', 'execute goBack goForward refresh stop setHttpUrl '
			+ 'setLoadData setLocalUrl setUrl', 'onFinished onFailured loading onSuccess onFailure');
	def('Progress', Emp.Widget, 'NativeProgress', 'baseui', 'getProgress setProgress setColor setProgressTintColor '
			+ 'setTrackTintColor start pause stop', 'onChange');
	def('ListView', Emp.Widget, 'NativeListView', 'mydefined', 'appendItems getItems getModelByTag isScrollBottom '
			+ 'isScrollTop reLoad scrollTo setDividerColor setDividerHeight setDividerImage setDividerVisible '
			+ 'setEnablePullDown setEnablePullUp setFooter setHeader setItems setOnClickModelId setScollorOffset '
			+ 'setScrollBarStyle setSelection setTemplate updateItem', 'onItemClick onItemLongClick onScroll ' + pull);
	def('ExpandListView', Emp.Widget, 'NativeExpandListView', 'mydefined', 'appendItems getExpandImg getModelByTag '
			+ 'getUnExpandImg reLoad setDividerColor setDividerHeight setDividerImage setDividerVisible '
			+ 'setEnablePullDown setEnablePullUp setExpandGroup setExpandImg setFooter setHeader setItems '
			+ 'setScrollBarStyle setTemplate setUnExpandImg updateItem', 'onGroupItemClick onChildItemClick '
			+ 'onChildItemLongClick ' + pull);
	def('NineGrid', Emp.Widget, 'NativeNineGrid', 'mydefined', 'setItems', 'onItemClick onItemLongClick');
	def('Tab', Emp.Widget, 'NativeTab', 'mydefined', 'getSelectTabId setEnableScroll setSelectTabId '
			+ 'setTabBarPosition setTabPage setTipText', 'onChange', container);
	def('SideMenu', Emp.Widget, 'NativeSideMenu', 'mydefined', 'addLeftView setScale setContentDiv setLeftDiv '
			+ 'showLeftDiv hideLeftDiv setEnableScroll', 'SideMenuDidShowLeftDiv SideMenuDidHideLeftDiv', container);
	def('Map', Emp.Widget, 'NativeMap', 'baseui', 'makePolyline searchLine setMarker setOriginPointAndDestination '
			+ 'setPolylineArray setSatellite setShowsUserLocation setTraffic setZoom',
			'onSuccessUpdateUserLocation onFailureUpdateUserLocation');
	def('Camera', Emp.Widget, 'NativeCamera', 'mydefined', 'close takePicture zoomIn zoomOut');
	def('Video', Emp.Widget, 'NativeVideo', 'baseui', 'pause start stop setUrl');
	def('GesturePassword', Emp.Panel, 'NativeGesturePassword', 'mydefined', 'clear setColor', 'onComplete');
	def('SwitchButton', Emp.Panel, 'NativeSwitchButton', 'baseui', 'isRounded setOffBackgroundColor '
			+ 'setOnBackgroudColor setSwitchStatus setThumbColor', 'onChange');
	def('SeekBar', Emp.Panel, 'NativeSeekBar', 'mydefined', 'setHint setHintColor setHintSize setLineHeight setMax '
			+ 'setMin setOffColor setOnColor setProgress setStepLength setThumbBorderColor setThumbColor '
			+ 'setThumbRadius', 'onChange');
	def('SideBar', Emp.Panel, 'NativeSideBar', 'mydefined', 'setColor setFontSize', 'onTouchingLetterChanged');
	def('DateView', Emp.Panel, 'NativeDateView', 'mydefined', 'setDate setEventsDate', 'onDayClick');
	def('YearCalendar', Emp.Panel, 'NativeYearCalendar', 'mydefined', 'setEventsDate setYear', 'onMonthClick');
	def('Signature', Emp.Panel, 'NativeSignature', 'mydefined', 'clear save setColor setLineWidth');

	/**
	 * Slides are inline widgets or {slidePageUrl}. A url slide is loaded when Java asks for it
	 * (onLoadPage): loadFile runs the slide's page file as a page of its own (it leaves that page in
	 * Emp.page), which is handed back to Java with addPage while the host page is restored.
	 */
	def('ViewPager', Emp.Widget, 'NativeViewPager', 'mydefined', 'addPage getSelectedIndex loadFile setEnableLoop '
			+ 'setEnableScroll setPages setSelectedIndex setTipVisible', 'onChange onLoadPage', mix(mix({}, container), {
		init : function(params) {
			this.modelId = Emp.newId();
			this.on('onLoadPage');
			Emp.ViewPager.superclass.init.call(this, params);
		},
		on : function(event, fn) {
			if (event != 'onLoadPage') {
				return Emp.Widget.prototype.on.call(this, event, fn);
			}
			var me = this;
			Emp.on(this.modelId + event, function(index, url) {
				me.loadSlide(index, url);
				if (fn) {
					fn.apply(me, arguments);
				}
			});
			return this;
		},
		loadSlide : function(index, url) {
			var host = Emp.page;
			this.fire('loadFile', {
				url : url
			});
			var slide = Emp.page;
			Emp.page = host;
			host.isInclude = false;
			$M = Emp;
			if (slide !== host) {
				this.fire('addPage', {
					index : index,
					page : slide
				});
			}
		},
		add : function(page) {
			if (this.rendered) {
				this.fire('add', page);
			} else {
				(this.content.pages || (this.content.pages = [])).push(page);
			}
			return this;
		}
	}));

	// models made at construction (not part of the page tree)
	var byObject = {
		creator : 'createNativeObject'
	}, byModel = {
		creator : 'createUIModel'
	};
	def('Dialog', Emp.Component, 'NativeDialog', 'other', 'show close setCanceledOnTouchOutside setView', '', byModel);
	def('Email', Emp.Component, 'NativeEmail', 'other', 'setBcc setBody setCc setSubject setTo show', '', byModel);
	def('Init', Emp.Component, 'NativeInit', 'other', 'appUpdate createSecurityChannel hasUpdatableApp '
			+ 'hasUpdatableClient install uninstall startMsgService', 'onSuccess onFailure onSuccessHasUpdate '
			+ 'onFailureHasUpdate onSuccessHasUpdateClient onFailureHasUpdateClient', byObject);
	def('DownLoadTask', Emp.Component, 'DownLoadTask', 'other', 'getFillName getUrl reStart setPro setRemoteUrl start '
			+ 'stop', 'onSuccess onFailure loading', byObject);
	def('BocBankLogin', Emp.Component, 'BocBankLogin', 'other', 'doLogin doLogout', 'onSuccess onFailure', byObject);

	/** Ajax over NativeAjax; submit(success, failure, data): data (default {}) is the request body object. */
	def('Ajax', Emp.Component, 'NativeAjax', 'other', 'addFile addFiles addHeader addParam addParams getResponseText '
			+ 'getResult setAction setPostXml setPostXmlPrefix setPostXmlRoot setSecured setTimeout', 'onSuccess onFailure',
			mix({
				submit : function(success, failure, data) {
					if (success) {
						this.on('onSuccess', success);
					}
					if (failure) {
						this.on('onFailure', failure);
					}
					return this.fire('submit', data == null ? {} : data);
				}
			}, byObject));

	/** The page: the root panel, modelId "1" (a slide page loaded by a ViewPager gets its own id). */
	def('Page', Emp.Panel, 'NativePanel', 'baseui', '', 'onLoad onBack onMsgReceive onScreenOn onScreenOff '
			+ 'onUserPresent onShake onBackground onForceground onPressBackKeySystem', {
		init : function(params) {
			this.isRender = false; // true while an included file runs: render() does nothing then
			this.isInclude = false;
			this.modelId = Emp.page && Emp.page.isInclude ? Emp.newId() : '1';
			Emp.Page.superclass.init.call(this, params);
		},
		render : function() {
			if (!this.isRender) {
				empBridge.createPage(util.jsonToString(this));
			}
		},
		/** Stands for render() in a page shown inside another one (its owner hands it to Java). */
		setRender : function() {
			this.isRender = true;
		},
		/** params: an object (the next page's onLoad gets it as an object) or a string. isInTab is not used. */
		goTo : function(url, params, isInTab, isDestroySelf, animation, orientation) {
			empBridge.goTo(util.jsonToString({
				url : url,
				params : params,
				isDestroySelf : !!isDestroySelf,
				animation : animation,
				orientation : orientation,
				paramIsObject : typeof params != 'string'
			}));
		},
		/** Back to url (or the previous page when url is empty); its onBack gets params. */
		goBack : function(url, params, animation) {
			empBridge.goBack(util.jsonToString({
				url : url,
				params : params,
				animation : animation,
				paramIsObject : typeof params != 'string'
			}));
		},
		/** Adds {name, value} to Emp.formKeyValue for every widget below with a name property. */
		getKeyValueByName : function(node) {
			node = node || this;
			for ( var i = 0; i < node.children.length; i++) {
				var c = node.children[i];
				if (c.content.name != null) {
					Emp.formKeyValue.push({
						name : c.content.name,
						value : c.getValue ? c.getValue() : c.content.value
					});
				}
				this.getKeyValueByName(c);
			}
		}
	});

	/** A panel whose named fields are posted with Emp.Ajax to action. */
	def('Form', Emp.Panel, 'NativePanel', 'baseui', '', '', {
		setAction : function(action) {
			this.action = action;
		},
		submit : function(success, failure) {
			Emp.formKeyValue.length = 0;
			Emp.page.getKeyValueByName();
			this.ajax = new Emp.Ajax();
			this.ajax.addParams(util.jsonToString(Emp.formKeyValue));
			this.ajax.setAction(this.action);
			this.ajax.submit(success, failure);
		}
	});
})();
